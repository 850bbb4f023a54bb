/*
 * Compile-time feature flags; Escapology reads DEBUG for analytics and CRASHLYTICS_ENABLED to
 * decide whether to start crash reporting.
 */
package com.evtevia.escapology;

public class Config {
    public static final boolean DEBUG = false;
    public static final boolean CHARTBOOST_ENABLED = true;
    public static final boolean GOOGLE_PLAY_GAMES_ENABLED = false;
    public static final boolean CRASHLYTICS_ENABLED = true;
}
