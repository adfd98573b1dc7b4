/*
 * Declares the set of local database operations: reading, adding, updating and removing the single
 * user record; looking up and storing cached images by type and object id; storing, replacing and
 * listing branches and marking the one the user uses; and listing, adding and removing reminders.
 * It also has a teardown call that takes the SQLiteDatabase.
 */
package com.peldeno.neolife.database;

import android.database.sqlite.SQLiteDatabase;

import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.CachedImage;
import com.peldeno.neolife.models.Reminder;
import com.peldeno.neolife.models.User;

import java.util.ArrayList;

public interface DBHandler {

    User getUser();

    void addUser(User user);

    void removeUser();

    void updateUser(User user);

    void addUserLocalPhotoPath(String path);

    CachedImage getCachedImage(int type, int objectId);

    void addOrUpdateCachedImage(CachedImage cachedImage);

    Branch getUsedByUserBranch();

    void setUsedByUserBranch(int branchId);

    void addBranches(Branch[] branches);

    void removeAllBranches(Branch[] branches);

    void updateAllBranches(ArrayList<Branch> storedBranches, ArrayList<Branch> newBranches);

    ArrayList<Branch> getBranches();

    ArrayList<Reminder> getAllReminders();

    void addReminder(Reminder reminder);

    void removeReminder(Reminder reminder);

    ArrayList<CachedImage> getCachedType(int type);

    void onDestroy(SQLiteDatabase db);
}
