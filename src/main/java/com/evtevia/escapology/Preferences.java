/*
 * Key names for shared preferences and the name of a data file, used by ProgressInfo.
 * PROGRESS_INFO holds the JSON progress; the other keys are read only when importing older
 * progress.
 */
package com.evtevia.escapology;

public class Preferences {
    public static final String NAME = "EscapologyProgressPrefs";

    public static final String PROGRESS_INFO  = "progress_info";

    public static final String FINISHED_LEVELS_FILENAME = "Finished_levels.dat";

    public static final String STARS            = "Total_stars";
    public static final String UNDO_ENABLED     = "Undo_enabled";
    public static final String ADS_DISABLED     = "Ads_disabled";
    public static final String LEVELS_PURCHASED = "Levels_purchased";

    /**
     * Stored as true while the tutorial should still show; ProgressInfo inverts it into
     * levelTutorialDisabled.
     */
    public static final String TUTORIAL_LEVEL_VALID = "Tutorial_level_valid";
}
