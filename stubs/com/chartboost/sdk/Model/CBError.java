// Stand-in for the Chartboost ad SDK's error type.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        /**
         * Only NO_AD_FOUND is here; the SDK's enum has more error kinds.
         */
        NO_AD_FOUND
    }
}
