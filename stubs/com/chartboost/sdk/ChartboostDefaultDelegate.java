// Stand-in for the Chartboost ad SDK's delegate: allows every interstitial and ignores the rest.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public class ChartboostDefaultDelegate {
    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public void didShowInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didCloseInterstitial(String location) {
    }
}
