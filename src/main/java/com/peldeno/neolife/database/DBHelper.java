/*
 * Keeps the app's local state in SQLite across four tables: the stored user, the branches, cached
 * image paths and class reminders. onCreate builds the tables when the database file is first
 * made. Each group of methods turns model objects into ContentValues for writing and reads rows
 * back through the str and num helpers, which look up columns by name. Branch rows carry a used
 * flag that only setUsedByUserBranch moves. A later call such as getUsedByUserBranch reads that
 * flag back.
 */
package com.peldeno.neolife.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.CachedImage;
import com.peldeno.neolife.models.Reminder;
import com.peldeno.neolife.models.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static com.peldeno.neolife.database.DBConstants.*;

/**
 * The app's SQLite database: one stored user, the brand's branches, cached pictures and class
 * reminders. One instance per application, kept in DBConstants.dbHelper.
 */
public class DBHelper extends SQLiteOpenHelper implements DBHandler {

    /**
     * The application context the helper was built with; getInstance compares it by reference to
     * decide whether the shared helper still fits.
     */
    private final Context mContext;

    private DBHelper(Context context) {
        // The database file is not opened here; SQLiteOpenHelper opens it on the first
        // getReadableDatabase or getWritableDatabase call, running onCreate or onUpgrade at that
        // point.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The helper is bound to the application context, so a new application (a new process, or a
     * new host run) gets its own helper.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // Only the application context is kept, so an activity passed in is not held by the
        // long-lived helper.
        Context app = context.getApplicationContext();
        if (dbHelper == null || dbHelper.mContext != app) {
            dbHelper = new DBHelper(app);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four tables are created together; every query below assumes they exist.
        db.execSQL(CREATE_TABLE_USERS);
        db.execSQL(CREATE_TABLE_BRANCHES);
        db.execSQL(CREATE_TABLE_CACHE);
        db.execSQL(CREATE_TABLE_REMINDERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The CREATE statements use IF NOT EXISTS, so only missing tables are added.
        onCreate(db);
    }

    @Override
    public void onDestroy(SQLiteDatabase db) {
        db.close();
    }

    // ---------------- users

    @Override
    public User getUser() {
        // Reads only the first row; with an empty table the cursor has no first row and null is
        // returned.
        Cursor c = getReadableDatabase().rawQuery(SELECT_ALL_FROM + TABLE_NAME_USERS, null);
        User user = null;
        if (c.moveToFirst()) {
            user = new User(str(c, USERS_COLUMN_KEY), str(c, USERS_COLUMN_NAME), str(c, USERS_COLUMN_BRANCH_ID),
                    str(c, USERS_COLUMN_GENDER), str(c, USERS_COLUMN_EMAIL), str(c, USERS_COLUMN_PHONE),
                    str(c, USERS_COLUMN_DATE_BIRTH), str(c, USERS_COLUMN_WEIGHT), str(c, USERS_COLUMN_HEIGHT),
                    str(c, USERS_COLUMN_IMAGE), str(c, USERS_COLUMN_FAT_INDEX), str(c, USERS_COLUMN_BIO_AGE),
                    str(c, USERS_COLUMN_DISABILITIES), str(c, USERS_COLUMN_HEALTH_PB), str(c, USERS_COLUMN_INTERESTS),
                    str(c, USERS_COLUMN_PUSH_CHANNEL_IOS), str(c, USERS_COLUMN_PUSH_CHANNEL_ANDROID),
                    str(c, USERS_COLUMN_AUTHORIZED), str(c, USERS_COLUMN_RESERVED_SCHEDULE_ID_LIST),
                    str(c, USERS_COLUMN_LOCAL_IMAGE));
        }
        c.close();
        return user;
    }

    /**
     * Replaces the stored user with the given one.
     */
    @Override
    public void addUser(User user) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting before inserting leaves exactly one user row after each call.
        db.delete(TABLE_NAME_USERS, null, null);
        ContentValues values = userValues(user);
        // Only addUser writes the local image column along with the rest; userValues leaves it out
        // so that updateUser keeps it.
        values.put(USERS_COLUMN_LOCAL_IMAGE, user.getLocalImage());
        db.insert(TABLE_NAME_USERS, null, values);
    }

    @Override
    public void removeUser() {
        getWritableDatabase().delete(TABLE_NAME_USERS, null, null);
    }

    /**
     * Updates the stored user's data from the server; the local photo path stays as it is.
     */
    @Override
    public void updateUser(User user) {
        // The null where clause updates every row. With no stored user this changes nothing, as
        // update returns 0 and nothing is inserted.
        getWritableDatabase().update(TABLE_NAME_USERS, userValues(user), null, null);
    }

    @Override
    public void addUserLocalPhotoPath(String path) {
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_LOCAL_IMAGE, path);
        // Like updateUser, this touches every row and does nothing when no user is stored.
        getWritableDatabase().update(TABLE_NAME_USERS, values, null, null);
    }

    private ContentValues userValues(User user) {
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_KEY, user.getKey());
        values.put(USERS_COLUMN_NAME, user.getDisplayName());
        values.put(USERS_COLUMN_BRANCH_ID, user.getBranchID());
        values.put(USERS_COLUMN_GENDER, user.getGender());
        values.put(USERS_COLUMN_EMAIL, user.getEmail());
        values.put(USERS_COLUMN_PHONE, user.getPhone());
        values.put(USERS_COLUMN_DATE_BIRTH, user.getDateBirth());
        values.put(USERS_COLUMN_WEIGHT, user.getWeight());
        values.put(USERS_COLUMN_HEIGHT, user.getHeight());
        values.put(USERS_COLUMN_IMAGE, user.getImage());
        values.put(USERS_COLUMN_FAT_INDEX, user.getFatIndex());
        values.put(USERS_COLUMN_BIO_AGE, user.getBioAge());
        values.put(USERS_COLUMN_DISABILITIES, user.getDisabilities());
        values.put(USERS_COLUMN_HEALTH_PB, user.getHealthPb());
        values.put(USERS_COLUMN_INTERESTS, user.getInterests());
        values.put(USERS_COLUMN_PUSH_CHANNEL_IOS, user.getPushChannelIOS());
        values.put(USERS_COLUMN_PUSH_CHANNEL_ANDROID, user.getPushChannelAndroid());
        values.put(USERS_COLUMN_AUTHORIZED, user.getAuthorized());
        // Stored joined with "," because the reading constructor splits it and needs a non-null
        // string.
        String[] reserved = user.getReservedScheduleIDList();
        // For example, {"12", "15"} is stored as "12,15", and a null list is stored as "".
        values.put(USERS_COLUMN_RESERVED_SCHEDULE_ID_LIST, reserved == null ? "" : TextUtils.join(",", reserved));
        return values;
    }

    // ---------------- branches

    @Override
    public Branch getUsedByUserBranch() {
        // Rows come back ordered by BRANCHES_COLUMN_ID, so if several were flagged, the lowest row
        // id would win; with none, null is returned.
        ArrayList<Branch> branches = queryBranches(BRANCHES_COLUMN_IS_USED_BY_USER + " = 1");
        return branches.isEmpty() ? null : branches.get(0);
    }

    /**
     * Flags the branch with the given id as the user's branch and clears the flag on the others.
     */
    @Override
    public void setUsedByUserBranch(int branchId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BRANCHES_COLUMN_IS_USED_BY_USER, 0);
        // Clearing every flag must come first: done the other way round, it would also clear the
        // branch just flagged. An id that matches no row leaves no branch flagged.
        db.update(TABLE_NAME_BRANCHES, values, null, null);
        // Putting the same key again replaces the 0 in the reused ContentValues.
        values.put(BRANCHES_COLUMN_IS_USED_BY_USER, 1);
        db.update(TABLE_NAME_BRANCHES, values, BRANCHES_COLUMN_BRANCH_ID + " = ?", new String[]{String.valueOf(branchId)});
    }

    @Override
    public void addBranches(Branch[] branches) {
        SQLiteDatabase db = getWritableDatabase();
        for (Branch branch : branches) {
            ContentValues values = branchValues(branch);
            // Unlike updates, an insert takes the used flag from the Branch itself.
            values.put(BRANCHES_COLUMN_IS_USED_BY_USER, branch.isUsedByUser() ? 1 : 0);
            db.insert(TABLE_NAME_BRANCHES, null, values);
        }
    }

    @Override
    public void removeAllBranches(Branch[] branches) {
        SQLiteDatabase db = getWritableDatabase();
        for (Branch branch : branches) {
            // Deletes only rows whose branch id matches one of the given branches; every other
            // stored branch stays.
            db.delete(TABLE_NAME_BRANCHES, BRANCHES_COLUMN_BRANCH_ID + " = ?", new String[]{String.valueOf(branch.getBranchID())});
        }
    }

    /**
     * The first list holds branches already stored: their data is updated and their used flag
     * kept. The second holds new branches, which are added.
     */
    @Override
    public void updateAllBranches(ArrayList<Branch> storedBranches, ArrayList<Branch> newBranches) {
        SQLiteDatabase db = getWritableDatabase();
        for (Branch branch : storedBranches) {
            // branchValues has no used flag, so the user's choice survives the refresh. A branch
            // whose id is not stored updates no row and is not added.
            db.update(TABLE_NAME_BRANCHES, branchValues(branch), BRANCHES_COLUMN_BRANCH_ID + " = ?",
                    new String[]{String.valueOf(branch.getBranchID())});
        }
        addBranches(newBranches.toArray(new Branch[newBranches.size()]));
    }

    @Override
    public ArrayList<Branch> getBranches() {
        // A null selection returns every branch.
        return queryBranches(null);
    }

    private ArrayList<Branch> queryBranches(String where) {
        ArrayList<Branch> branches = new ArrayList<>();
        // Ordered by the table's own id column, so branches come back in the order they were
        // inserted.
        Cursor c = getReadableDatabase().query(TABLE_NAME_BRANCHES, null, where, null, null, null, BRANCHES_COLUMN_ID);
        while (c.moveToNext()) {
            branches.add(new Branch(num(c, BRANCHES_COLUMN_BRANCH_ID), str(c, BRANCHES_COLUMN_NAME),
                    str(c, BRANCHES_COLUMN_ADDRESS), str(c, BRANCHES_COLUMN_CITY), str(c, BRANCHES_COLUMN_COUNTRY),
                    str(c, BRANCHES_COLUMN_PHONE), str(c, BRANCHES_COLUMN_FAX), str(c, BRANCHES_COLUMN_WEBPAGE),
                    str(c, BRANCHES_COLUMN_EMAIL), str(c, BRANCHES_COLUMN_LATITUDE), str(c, BRANCHES_COLUMN_LONGITUDE),
                    num(c, BRANCHES_COLUMN_TEMPLATE_ID), num(c, BRANCHES_COLUMN_PROMOTION_MODULE),
                    num(c, BRANCHES_COLUMN_TRAINERS_MODULE), num(c, BRANCHES_COLUMN_FACILITIES),
                    num(c, BRANCHES_COLUMN_GALLERY), num(c, BRANCHES_COLUMN_CONTACT), num(c, BRANCHES_COLUMN_MAP),
                    num(c, BRANCHES_COLUMN_SOCIAL_MEDIA), str(c, BRANCHES_COLUMN_FACEBOOK_URL),
                    str(c, BRANCHES_COLUMN_TWITTER_URL), str(c, BRANCHES_COLUMN_YOUTUBE_URL),
                    str(c, BRANCHES_COLUMN_INSTAGRAM_URL), str(c, BRANCHES_COLUMN_PUSH_CHANNEL_IOS),
                    str(c, BRANCHES_COLUMN_PUSH_CHANNEL_ANDROID), str(c, BRANCHES_COLUMN_SUBSCRIPTION_START_DATE),
                    str(c, BRANCHES_COLUMN_SUBSCRIPTION_END_DATE), num(c, BRANCHES_COLUMN_IS_USED_BY_USER),
                    str(c, BRANCHES_COLUMN_WEEKDAYS_OPEN), str(c, BRANCHES_COLUMN_WEEKDAYS_CLOSE),
                    str(c, BRANCHES_COLUMN_SATURDAY_OPEN), str(c, BRANCHES_COLUMN_SATURDAY_CLOSE),
                    str(c, BRANCHES_COLUMN_SUNDAY_OPEN), str(c, BRANCHES_COLUMN_SUNDAY_CLOSE)));
        }
        // The cursor is closed only after every row has been copied into Branch objects.
        c.close();
        return branches;
    }

    /**
     * Every column but the used flag, which only setUsedByUserBranch changes.
     */
    private ContentValues branchValues(Branch branch) {
        ContentValues values = new ContentValues();
        values.put(BRANCHES_COLUMN_BRANCH_ID, branch.getBranchID());
        values.put(BRANCHES_COLUMN_NAME, branch.getName());
        values.put(BRANCHES_COLUMN_ADDRESS, branch.getAddress());
        values.put(BRANCHES_COLUMN_CITY, branch.getCity());
        values.put(BRANCHES_COLUMN_COUNTRY, branch.getCountry());
        values.put(BRANCHES_COLUMN_PHONE, branch.getPhone());
        values.put(BRANCHES_COLUMN_FAX, branch.getFax());
        values.put(BRANCHES_COLUMN_WEBPAGE, branch.getWebpage());
        values.put(BRANCHES_COLUMN_EMAIL, branch.getEmail());
        values.put(BRANCHES_COLUMN_LATITUDE, branch.getLatitude());
        values.put(BRANCHES_COLUMN_LONGITUDE, branch.getLongitude());
        values.put(BRANCHES_COLUMN_TEMPLATE_ID, branch.getTemplateID());
        values.put(BRANCHES_COLUMN_PROMOTION_MODULE, branch.isPromotionModuleInt());
        values.put(BRANCHES_COLUMN_TRAINERS_MODULE, branch.isTrainersModuleInt());
        values.put(BRANCHES_COLUMN_FACILITIES, branch.isFacilitiesInt());
        values.put(BRANCHES_COLUMN_GALLERY, branch.isGalleryInt());
        values.put(BRANCHES_COLUMN_CONTACT, branch.isContactInt());
        values.put(BRANCHES_COLUMN_MAP, branch.isMapInt());
        values.put(BRANCHES_COLUMN_SOCIAL_MEDIA, branch.isSocialmediaInt());
        values.put(BRANCHES_COLUMN_FACEBOOK_URL, branch.getFacebookUrl());
        values.put(BRANCHES_COLUMN_TWITTER_URL, branch.getTwitterUrl());
        values.put(BRANCHES_COLUMN_YOUTUBE_URL, branch.getYoutubeUrl());
        values.put(BRANCHES_COLUMN_INSTAGRAM_URL, branch.getInstagramUrl());
        values.put(BRANCHES_COLUMN_PUSH_CHANNEL_IOS, branch.getPushChannelIOS());
        values.put(BRANCHES_COLUMN_PUSH_CHANNEL_ANDROID, branch.getPushChannelAndroid());
        values.put(BRANCHES_COLUMN_SUBSCRIPTION_START_DATE, branch.getSubscriptionStartDate());
        values.put(BRANCHES_COLUMN_SUBSCRIPTION_END_DATE, branch.getSubscriptionEndDate());
        values.put(BRANCHES_COLUMN_WEEKDAYS_OPEN, branch.getWeekdaysOpen());
        values.put(BRANCHES_COLUMN_WEEKDAYS_CLOSE, branch.getWeekdaysClose());
        values.put(BRANCHES_COLUMN_SATURDAY_OPEN, branch.getSaturdayOpen());
        values.put(BRANCHES_COLUMN_SATURDAY_CLOSE, branch.getSaturdayClose());
        values.put(BRANCHES_COLUMN_SUNDAY_OPEN, branch.getSundayOpen());
        values.put(BRANCHES_COLUMN_SUNDAY_CLOSE, branch.getSundayClose());
        return values;
    }

    // ---------------- cache

    @Override
    public CachedImage getCachedImage(int type, int objectId) {
        // Both the type and the object id must match; the first match by row id is returned, or
        // null if there is none.
        ArrayList<CachedImage> images = queryCache(CACHE_COLUMN_TYPE + " = ?" + AND + CACHE_COLUMN_OBJECT_ID + " = ?",
                new String[]{String.valueOf(type), String.valueOf(objectId)});
        return images.isEmpty() ? null : images.get(0);
    }

    @Override
    public ArrayList<CachedImage> getCachedType(int type) {
        return queryCache(CACHE_COLUMN_TYPE + " = ?", new String[]{String.valueOf(type)});
    }

    /**
     * One row per type and object: an existing row gets the new path.
     */
    @Override
    public void addOrUpdateCachedImage(CachedImage cachedImage) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CACHE_COLUMN_TYPE, cachedImage.getType());
        values.put(CACHE_COLUMN_OBJECT_ID, cachedImage.getId());
        values.put(CACHE_COLUMN_PATH, cachedImage.getPath());
        // Update first, insert only if no row matched. For example, type 2 and object 7 with no
        // row yet: update returns 0, so a new row is inserted. A second call then updates that row
        // instead of adding one.
        int updated = db.update(TABLE_NAME_CACHE, values, CACHE_COLUMN_TYPE + " = ?" + AND + CACHE_COLUMN_OBJECT_ID + " = ?",
                new String[]{String.valueOf(cachedImage.getType()), String.valueOf(cachedImage.getId())});
        if (updated == 0) {
            db.insert(TABLE_NAME_CACHE, null, values);
        }
    }

    private ArrayList<CachedImage> queryCache(String where, String[] args) {
        ArrayList<CachedImage> images = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE_NAME_CACHE, null, where, args, null, null, CACHE_COLUMN_ID);
        while (c.moveToNext()) {
            // The constructor takes the object id first, then the type, then the path.
            images.add(new CachedImage(num(c, CACHE_COLUMN_OBJECT_ID), num(c, CACHE_COLUMN_TYPE), str(c, CACHE_COLUMN_PATH)));
        }
        c.close();
        return images;
    }

    // ---------------- reminders

    @Override
    public ArrayList<Reminder> getAllReminders() {
        ArrayList<Reminder> reminders = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE_NAME_REMINDERS, null, null, null, null, null, REMINDERS_COLUMN_ID);
        while (c.moveToNext()) {
            try {
                // Parsed with the same DATE_FORMAT that addReminder uses to write dates.
                Date date = dateFormat().parse(str(c, REMINDERS_COLUMN_DATE));
                // The event id is read as a long, and an every-week value of 1 means true.
                reminders.add(new Reminder(num(c, REMINDERS_COLUMN_CLASS_ID),
                        c.getLong(c.getColumnIndex(REMINDERS_COLUMN_EVENT_ID)), date,
                        num(c, REMINDERS_COLUMN_EVERY_WEEK) == 1));
            } catch (ParseException e) {
                // A row whose date fails to parse is skipped; the rows after it are still
                // returned.
                e.printStackTrace();
            }
        }
        c.close();
        return reminders;
    }

    @Override
    public void addReminder(Reminder reminder) {
        ContentValues values = new ContentValues();
        values.put(REMINDERS_COLUMN_CLASS_ID, reminder.getClassId());
        values.put(REMINDERS_COLUMN_EVENT_ID, reminder.getEventId());
        // Dates are stored as text, so removeReminder can match them as strings.
        values.put(REMINDERS_COLUMN_DATE, dateFormat().format(reminder.getDate()));
        values.put(REMINDERS_COLUMN_EVERY_WEEK, reminder.isEveryWeek() ? 1 : 0);
        getWritableDatabase().insert(TABLE_NAME_REMINDERS, null, values);
    }

    /**
     * Removes the reminders of the reminder's class on the reminder's date.
     */
    @Override
    public void removeReminder(Reminder reminder) {
        // Matches by class id and formatted date only, so any reminders for that class and date
        // are removed whatever their event id. Dates count as equal when they format to the same
        // string.
        getWritableDatabase().delete(TABLE_NAME_REMINDERS, REMINDERS_COLUMN_CLASS_ID + " = ?" + AND + REMINDERS_COLUMN_DATE + " = ?",
                new String[]{String.valueOf(reminder.getClassId()), dateFormat().format(reminder.getDate())});
    }

    // ---------------- cursor helpers

    private static SimpleDateFormat dateFormat() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the text independent of the device's language.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US);
    }

    private static String str(Cursor c, String column) {
        // The column index is looked up by name on every call, so the order of columns in the
        // table does not matter.
        return c.getString(c.getColumnIndex(column));
    }

    private static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndex(column));
    }
}
