/*
 * Groups the app's constant strings into two sets: endpoint URLs and SharedPreferences key names.
 * Every URL is joined onto one host string. Because that host comes from a runtime system-property
 * lookup, the URLs are built once, when Urls is first loaded, rather than inlined by the compiler.
 * GymPocketApp reads the two push-channel keys at startup to decide which channels to subscribe
 * to.
 */
package com.peldeno.neolife;

public class Constants {
    public static class Urls {
        /**
         * Every endpoint below is built on this base, so changing it moves all requests at once.
         * The JVM system property neolife.host, when set, takes the place of the default.
         */
        public static final String HOST = System.getProperty("neolife.host", "https://my.trainhub.example/webservice");

        //USER
        public static final String SIGN_UP = HOST + "/user/register?request=";
        /**
         * Most endpoints end in a slash so that callers can append an id or other path segment.
         * SIGN_UP instead ends in a query parameter whose value the caller supplies.
         */
        public static final String LOG_IN = HOST + "/user/login/";
        public static final String LOG_OUT = HOST + "/user/logout/";
        public static final String USER_INFO = HOST + "/user/me/";
        public static final String FORGOT_PASSWORD = HOST + "/user/forgotpassword/";

        //NEWS
        public static final String GET_NEWS = HOST + "/promotion/list/";

        //BRANCHES
        public static final String GET_BRANCHES = HOST + "/gym/list/" + AppConfig.BRAND_ID;
        public static final String GET_TRAINERS = HOST + "/user/trainers/";
        public static final String GET_FACILITIES = HOST + "/gym/facility/";
        public static final String GET_GALLERY = HOST + "/gym/gallery/";

        //CLASSES
        public static final String BOOK_CLASSES = HOST + "/reservation/add/";
        public static final String GET_CLASSES = HOST + "/schedule/";
        public static final String REMOVE_BOOKING_CLASSES = HOST + "/reservation/remove/";

        //WORKOUTS
        public static final String GET_WORKOUTS = HOST + "/workout/list/";
        public static final String GET_WORKOUT_TYPE_LIST = HOST + "/workouttype/list/";
        public static final String GET_WORKOUT_LIST = HOST + "/workoutprogram/list/";
        public static final String GET_WORKOUT_PROGRAM = HOST + "/workoutprogram/info/";
        public static final String WORKOUT_CREATE = HOST + "/workoutprogram/create/";
        public static final String WORKOUT_UPDATE = HOST + "/workoutprogram/update/";
        public static final String REMOVE_WORKOUT = HOST + "/workoutprogram/delete/";

        //DIET
        public static final String GET_DAILY_DIET_LIST = HOST + "/dailydiet/list/";
        public static final String GET_DAILY_DIET_INFO = HOST + "/dailydiet/info/";
        public static final String GET_GENERAL_DIET_LIST = HOST + "/generaldiet/list/";
        public static final String GET_GENERAL_DIET_INFO = HOST + "/generaldiet/info/";
    }

    /**
     * Although this is an inner, non-static class, its static final String members can still be
     * read as Constants.Prefs.X without an outer instance. Each value equals its own field name,
     * so renaming a key changes where the stored preference is found.
     */
    public class Prefs {
        public static final String HOME_SHOW_HOLED_VIEW = "HOME_SHOW_HOLED_VIEW";
        public static final String FIRST_CHECK_NEWS = "FIRST_CHECK_NEWS";
        public static final String READ_NEWS = "READ_NEWS";
        public static final String CLASS_SHOW_TUTORIAL = "CLASS_SHOW_TUTORIAL";
        /**
         * GymPocketApp subscribes to the stored channel name only when this key exists in the
         * default SharedPreferences.
         */
        public static final String PUSH_CHANNEL_USER = "PUSH_CHANNEL_USER";
        public static final String PUSH_CHANNEL_BRANCH = "PUSH_CHANNEL_BRANCH";
    }
}
