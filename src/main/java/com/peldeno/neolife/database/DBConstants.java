/*
 * Holds the local SQLite schema as string constants: the database file name and version, SQL
 * keyword and column-type fragments padded with spaces, the table and column names, and one CREATE
 * TABLE statement for each of the four tables, built by joining those pieces. Callers build
 * queries by concatenating these fragments with table and column names. The class also carries one
 * mutable static, dbHelper, which starts as null and is shared by anything that reads or assigns
 * it.
 */
package com.peldeno.neolife.database;

/**
 * Every member is static, so the class is used only through its name and never needs an instance.
 */
public class DBConstants {
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "gympocket.sqlite";

    /**
     * Pattern in SimpleDateFormat syntax with a 24-hour hour field (HH), so a time of 2 pm is
     * written as 14, not 02.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Alias given to the COUNT(*) result below, so the count can be read back by this column name
     * instead of by position.
     */
    public static final String COUNT_ROWS = "COUNT_ROWS";

    //SQL commands
    public static final String SELECT_ALL_FROM = "SELECT * FROM ";
    /**
     * The caller appends a table name, so SELECT_COUNT_FROM + TABLE_NAME_USERS gives "SELECT
     * COUNT(*) AS COUNT_ROWS FROM users".
     */
    public static final String SELECT_COUNT_FROM = "SELECT COUNT(*) AS " + COUNT_ROWS + " FROM ";
    /**
     * The keywords carry their own spaces: SELECT and UPDATE have a trailing space, and the rest
     * are padded on both sides. This lets them sit directly between identifiers, so "a" + AND +
     * "b" gives "a AND b" with no extra spacing.
     */
    public static final String SELECT = "SELECT ";
    public static final String FROM = " FROM ";
    public static final String UPDATE = "UPDATE ";
    public static final String SET = " SET ";
    public static final String WHERE = " WHERE ";
    public static final String LIKE = " LIKE ";
    public static final String AND = " AND ";
    public static final String OR = " OR ";

    //types
    public static final String TEXT = " TEXT ";
    /**
     * The type fragments are padded on both sides so they fit between a column name and ", ",
     * giving text such as "weight TEXT , ".
     */
    public static final String INTEGER = " INTEGER ";
    public static final String REAL = " REAL ";
    /**
     * SQLite has no DATETIME storage class; a column declared this way gets NUMERIC affinity.
     */
    public static final String DATE = " DATETIME ";

    /**
     * INTEGER PRIMARY KEY makes the column an alias of SQLite's rowid, and AUTOINCREMENT stops the
     * ids of deleted rows from being reused. There is no trailing space, because ", " always
     * follows this fragment in the statements below.
     */
    public static final String INTEGER_KEY = " INTEGER PRIMARY KEY AUTOINCREMENT";
    /**
     * Same form as INTEGER_KEY, with a leading space only, so it must come right after a column
     * name.
     */
    public static final String TEXT_NOT_NULL = " TEXT NOT NULL";
    public static final String INTEGER_NOT_NULL = " INTEGER NOT NULL";

    //Database objects
    public static DBHelper dbHelper = null;

    //Database tables
    public static final String TABLE_NAME_USERS = "users";
    /**
     * These table names are used inside the CREATE statements below and can be appended after
     * SELECT_ALL_FROM or SELECT_COUNT_FROM.
     */
    public static final String TABLE_NAME_CACHE = "cache";
    public static final String TABLE_NAME_BRANCHES = "branches";
    public static final String TABLE_NAME_REMINDERS = "reminders";

    // USERS_TABLE_COLUMNS
    public static final String USERS_COLUMN_ID = "_id";
    public static final String USERS_COLUMN_KEY = "key";
    public static final String USERS_COLUMN_NAME = "displayName";
    public static final String USERS_COLUMN_BRANCH_ID = "branchID";
    public static final String USERS_COLUMN_GENDER = "gender";
    public static final String USERS_COLUMN_EMAIL = "email";
    public static final String USERS_COLUMN_PHONE = "phone";
    public static final String USERS_COLUMN_DATE_BIRTH = "dateBirth";
    /**
     * Every users column except _id is declared TEXT in CREATE_TABLE_USERS, so values such as
     * weight, height and dateBirth are stored and read back as strings.
     */
    public static final String USERS_COLUMN_WEIGHT = "weight";
    public static final String USERS_COLUMN_HEIGHT = "height";
    public static final String USERS_COLUMN_IMAGE = "image";
    public static final String USERS_COLUMN_FAT_INDEX = "fatIndex";
    public static final String USERS_COLUMN_BIO_AGE = "bioAge";
    public static final String USERS_COLUMN_DISABILITIES = "disabilities";
    public static final String USERS_COLUMN_HEALTH_PB = "healthpb";
    public static final String USERS_COLUMN_INTERESTS = "interests";
    public static final String USERS_COLUMN_PUSH_CHANNEL_IOS = "pushChannelIOS";
    public static final String USERS_COLUMN_PUSH_CHANNEL_ANDROID = "pushChannelAndroid";
    public static final String USERS_COLUMN_AUTHORIZED = "authorized";
    /**
     * The list is held in a single TEXT column, so it has to be written as one string and split
     * again on reading.
     */
    public static final String USERS_COLUMN_RESERVED_SCHEDULE_ID_LIST = "reservedScheduleIDList";
    public static final String USERS_COLUMN_LOCAL_IMAGE = "localImage";

    // CACHE_TABLE_COLUMNS
    public static final String CACHE_COLUMN_ID = "_id";
    /**
     * These two columns match the two arguments of DBHandler.getCachedImage(type, objectId).
     */
    public static final String CACHE_COLUMN_TYPE = "type";
    public static final String CACHE_COLUMN_OBJECT_ID = "objectId";
    public static final String CACHE_COLUMN_PATH = "path";

    // BRANCHES_TABLE_COLUMNS
    public static final String BRANCHES_COLUMN_ID = "_id";
    /**
     * This is separate from the local autoincrement _id. Note the casing: "branchId" here, but
     * "branchID" in the users table.
     */
    public static final String BRANCHES_COLUMN_BRANCH_ID = "branchId";
    public static final String BRANCHES_COLUMN_NAME = "name";
    public static final String BRANCHES_COLUMN_ADDRESS = "address";
    public static final String BRANCHES_COLUMN_CITY = "city";
    public static final String BRANCHES_COLUMN_COUNTRY = "country";
    public static final String BRANCHES_COLUMN_PHONE = "phone";
    public static final String BRANCHES_COLUMN_FAX = "fax";
    public static final String BRANCHES_COLUMN_WEBPAGE = "webpage";
    public static final String BRANCHES_COLUMN_EMAIL = "email";
    /**
     * Coordinates are declared TEXT in CREATE_TABLE_BRANCHES, so they come back as strings.
     */
    public static final String BRANCHES_COLUMN_LATITUDE = "latitude";
    public static final String BRANCHES_COLUMN_LONGITUDE = "longitude";
    public static final String BRANCHES_COLUMN_TEMPLATE_ID = "templateID";
    /**
     * The module columns from here through socialmedia are declared INTEGER, because SQLite has no
     * boolean type.
     */
    public static final String BRANCHES_COLUMN_PROMOTION_MODULE = "promotionModule";
    public static final String BRANCHES_COLUMN_TRAINERS_MODULE = "trainersModule";
    public static final String BRANCHES_COLUMN_FACILITIES = "facilities";
    public static final String BRANCHES_COLUMN_GALLERY = "gallery";
    public static final String BRANCHES_COLUMN_CONTACT = "contact";
    public static final String BRANCHES_COLUMN_MAP = "map";
    public static final String BRANCHES_COLUMN_SOCIAL_MEDIA = "socialmedia";
    public static final String BRANCHES_COLUMN_FACEBOOK_URL = "facebookUrl";
    public static final String BRANCHES_COLUMN_TWITTER_URL = "twitterUrl";
    public static final String BRANCHES_COLUMN_YOUTUBE_URL = "youtubeUrl";
    public static final String BRANCHES_COLUMN_INSTAGRAM_URL = "instagramUrl";
    public static final String BRANCHES_COLUMN_PUSH_CHANNEL_IOS = "pushChannelIOS";
    public static final String BRANCHES_COLUMN_PUSH_CHANNEL_ANDROID = "pushChannelAndroid";
    public static final String BRANCHES_COLUMN_SUBSCRIPTION_START_DATE = "subscriptionStartDate";
    public static final String BRANCHES_COLUMN_SUBSCRIPTION_END_DATE = "subscriptionEndDate";
    public static final String BRANCHES_COLUMN_IS_USED_BY_USER = "isUsedByUser";
    /**
     * Opening and closing times for three day groups (weekdays, Saturday, Sunday) are each stored
     * as a TEXT column.
     */
    public static final String BRANCHES_COLUMN_WEEKDAYS_OPEN = "weekdaysOpen";
    public static final String BRANCHES_COLUMN_WEEKDAYS_CLOSE = "weekdaysClose";
    public static final String BRANCHES_COLUMN_SATURDAY_OPEN = "saturdayOpen";
    public static final String BRANCHES_COLUMN_SATURDAY_CLOSE = "saturdayClose";
    public static final String BRANCHES_COLUMN_SUNDAY_OPEN = "sundayOpen";
    public static final String BRANCHES_COLUMN_SUNDAY_CLOSE = "sundayClose";

    // REMINDERS_TABLE_COLUMNS
    public static final String REMINDERS_COLUMN_ID = "_id";
    public static final String REMINDERS_COLUMN_EMAIL = "email";
    public static final String REMINDERS_COLUMN_CLASS_ID = "classId";
    public static final String REMINDERS_COLUMN_EVENT_ID = "eventId";
    public static final String REMINDERS_COLUMN_DATE = "date";
    /**
     * Declared INTEGER in CREATE_TABLE_REMINDERS.
     */
    public static final String REMINDERS_COLUMN_EVERY_WEEK = "everyWeek";

    //CREATE queries
    public static final String CREATE_TABLE_USERS = "create table IF NOT EXISTS " + TABLE_NAME_USERS + " ( "
            + USERS_COLUMN_ID + INTEGER_KEY + ", "
            + USERS_COLUMN_KEY + TEXT + ", "
            + USERS_COLUMN_NAME + TEXT + ", "
            + USERS_COLUMN_BRANCH_ID + TEXT + ", "
            + USERS_COLUMN_GENDER + TEXT + ", "
            + USERS_COLUMN_EMAIL + TEXT + ", "
            + USERS_COLUMN_PHONE + TEXT + ", "
            + USERS_COLUMN_DATE_BIRTH + TEXT + ", "
            + USERS_COLUMN_WEIGHT + TEXT + ", "
            + USERS_COLUMN_HEIGHT + TEXT + ", "
            + USERS_COLUMN_IMAGE + TEXT + ", "
            + USERS_COLUMN_FAT_INDEX + TEXT + ", "
            + USERS_COLUMN_BIO_AGE + TEXT + ", "
            + USERS_COLUMN_DISABILITIES + TEXT + ", "
            + USERS_COLUMN_HEALTH_PB + TEXT + ", "
            + USERS_COLUMN_INTERESTS + TEXT + ", "
            + USERS_COLUMN_PUSH_CHANNEL_IOS + TEXT + ", "
            + USERS_COLUMN_PUSH_CHANNEL_ANDROID + TEXT + ", "
            + USERS_COLUMN_AUTHORIZED + TEXT + ", "
            + USERS_COLUMN_RESERVED_SCHEDULE_ID_LIST + TEXT + ", "
            + USERS_COLUMN_LOCAL_IMAGE + TEXT
            + " ) ";

    /**
     * Each column is added as name + type fragment + ", ", except the last, which has no comma
     * before " ) ". A new column added at the end needs a comma placed after the one before it.
     * Because of IF NOT EXISTS, running this on a database that already has the table changes
     * nothing, including its columns.
     */
    public static final String CREATE_TABLE_BRANCHES = "create table IF NOT EXISTS " + TABLE_NAME_BRANCHES + " ( "
            + BRANCHES_COLUMN_ID + INTEGER_KEY + ", "
            + BRANCHES_COLUMN_BRANCH_ID + INTEGER + ", "
            + BRANCHES_COLUMN_NAME + TEXT + ", "
            + BRANCHES_COLUMN_ADDRESS + TEXT + ", "
            + BRANCHES_COLUMN_CITY + TEXT + ", "
            + BRANCHES_COLUMN_COUNTRY + TEXT + ", "
            + BRANCHES_COLUMN_PHONE + TEXT + ", "
            + BRANCHES_COLUMN_FAX + TEXT + ", "
            + BRANCHES_COLUMN_WEBPAGE + TEXT + ", "
            + BRANCHES_COLUMN_EMAIL + TEXT + ", "
            + BRANCHES_COLUMN_LATITUDE + TEXT + ", "
            + BRANCHES_COLUMN_LONGITUDE + TEXT + ", "
            + BRANCHES_COLUMN_TEMPLATE_ID + INTEGER + ", "
            + BRANCHES_COLUMN_PROMOTION_MODULE + INTEGER + ", "
            + BRANCHES_COLUMN_TRAINERS_MODULE + INTEGER + ", "
            + BRANCHES_COLUMN_FACILITIES + INTEGER + ", "
            + BRANCHES_COLUMN_GALLERY + INTEGER + ", "
            + BRANCHES_COLUMN_CONTACT + INTEGER + ", "
            + BRANCHES_COLUMN_MAP + INTEGER + ", "
            + BRANCHES_COLUMN_SOCIAL_MEDIA + INTEGER + ", "
            + BRANCHES_COLUMN_FACEBOOK_URL + TEXT + ", "
            + BRANCHES_COLUMN_TWITTER_URL + TEXT + ", "
            + BRANCHES_COLUMN_YOUTUBE_URL + TEXT + ", "
            + BRANCHES_COLUMN_INSTAGRAM_URL + TEXT + ", "
            + BRANCHES_COLUMN_PUSH_CHANNEL_IOS + TEXT + ", "
            + BRANCHES_COLUMN_PUSH_CHANNEL_ANDROID + TEXT + ", "
            + BRANCHES_COLUMN_SUBSCRIPTION_START_DATE + TEXT + ", "
            + BRANCHES_COLUMN_SUBSCRIPTION_END_DATE + TEXT + ", "
            + BRANCHES_COLUMN_IS_USED_BY_USER + INTEGER + ", "
            + BRANCHES_COLUMN_WEEKDAYS_OPEN + TEXT + ", "
            + BRANCHES_COLUMN_WEEKDAYS_CLOSE + TEXT + ", "
            + BRANCHES_COLUMN_SATURDAY_OPEN + TEXT + ", "
            + BRANCHES_COLUMN_SATURDAY_CLOSE + TEXT + ", "
            + BRANCHES_COLUMN_SUNDAY_OPEN + TEXT + ", "
            + BRANCHES_COLUMN_SUNDAY_CLOSE + TEXT
            + " ) ";

    /**
     * Four columns: the key, two INTEGER columns and the TEXT path.
     */
    public static final String CREATE_TABLE_CACHE = "create table IF NOT EXISTS " + TABLE_NAME_CACHE + " ( "
            + CACHE_COLUMN_ID + INTEGER_KEY + ", "
            + CACHE_COLUMN_TYPE + INTEGER + ", "
            + CACHE_COLUMN_OBJECT_ID + INTEGER + ", "
            + CACHE_COLUMN_PATH + TEXT
            + " ) ";

    /**
     * Built the same way as the other CREATE statements. The date is stored as TEXT and everyWeek
     * as INTEGER.
     */
    public static final String CREATE_TABLE_REMINDERS = "create table IF NOT EXISTS " + TABLE_NAME_REMINDERS + " ( "
            + REMINDERS_COLUMN_ID + INTEGER_KEY + ", "
            + REMINDERS_COLUMN_EMAIL + TEXT + ", "
            + REMINDERS_COLUMN_CLASS_ID + INTEGER + ", "
            + REMINDERS_COLUMN_EVENT_ID + INTEGER + ", "
            + REMINDERS_COLUMN_DATE + TEXT + ", "
            + REMINDERS_COLUMN_EVERY_WEEK + INTEGER
            + " ) ";
}
