/*
 * Holds compile-time switches and fixed values read elsewhere in the app. BRAND_ID is appended to
 * the branch-list endpoint in Constants.Urls, so a change here changes which brand's branches are
 * requested.
 */
package com.peldeno.neolife;

public class AppConfig {
    public static final boolean DEBUG = false;
    public static final boolean TEST_MODE = false;

    public static final String BRAND_ID = "neolifeclub";
    public static final String TEST_BRAND_ID = "neolifeclub";
    public static final String TEST_EMAIL = "demouser@trainhub.example";
    public static final String TEST_PASSWORD = "YOUR_TEST_PASSWORD";

    public static final String ABOUT_SCREEN_SITE = "www.trainhub.example";
    public static final String TWITTER_CALLBACK_URL = "http://www.trainhub.example/";

    /**
     * Minutes, as the name states.
     */
    public static final int REMINDER_TIME_IN_MIN = 120;
    /**
     * Metres, as the name states.
     */
    public static final int FACEBOOK_SEARCH_PLACE_RADIUS_IN_METERS = 10000;

    public static final String CHECK_IN_FACEBOOK_PART_OF_NAME = "";
}
