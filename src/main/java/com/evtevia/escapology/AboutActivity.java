/*
 * Shows the about screen; on creation it only inflates the about layout after the base activity's
 * own setup.
 */
package com.evtevia.escapology;

import android.os.Bundle;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
