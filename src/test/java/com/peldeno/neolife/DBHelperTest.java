/*
 * Checks the database helper directly on the Robolectric application, with no screens involved.
 * The two builders fill the long model constructors with fixed values, so each test varies only
 * the fields it checks. Each test writes through the helper and reads back through its getters.
 */
package com.peldeno.neolife;

import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.CachedImage;
import com.peldeno.neolife.models.Reminder;
import com.peldeno.neolife.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The database rules the jobs rest on: one stored user, one used branch, one cached picture per
 * object, reminders removed by class and date.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private DBHelper db;

    @Before
    public void setUp() {
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Only the key, name and last value vary, and the name also forms the email. The fixed "12,15"
     * value is the one later read back as the reserved schedule list.
     */
    private static User user(String key, String name, String localImage) {
        return new User(key, name, "1", "m", name + "@x.org", "1", "1990-01-01", "80", "180", "img",
                "10", "30", "", "", "", "ios", "android", "1", "12,15", localImage);
    }

    /**
     * Only id, name and the used flag vary; every branch built here passes 0, so only
     * setUsedByUserBranch marks one.
     */
    private static Branch branch(int id, String name, int used) {
        return new Branch(id, name, "a", "c", "co", "p", "f", "w", "e", "1", "2", 1, 1, 1, 1, 1, 1, 1, 1,
                "fb", "tw", "yt", "in", "ios", "android", "s", "e", used, "8", "22", "9", "20", "10", "18");
    }

    @Test
    public void userIsReplacedOnAddAndKeepsLocalPhotoOnUpdate() {
        db.addUser(user("k1", "First", null));
        // The keys differ, so the assertion shows a new add displaces the earlier user rather than
        // sitting beside it.
        db.addUser(user("k2", "Second", null));
        assertEquals("Second", db.getUser().getDisplayName());
        db.addUserLocalPhotoPath("/photo.png");
        // The update carries a null local image, yet the path set just before must survive it.
        db.updateUser(user("k2", "Renamed", null));

        User stored = db.getUser();
        assertEquals("Renamed", stored.getDisplayName());
        assertEquals("/photo.png", stored.getLocalImage());
        assertArrayEquals(new String[]{"12", "15"}, stored.getReservedScheduleIDList());
        db.removeUser();
        assertEquals(null, db.getUser());
    }

    @Test
    public void onlyOneBranchIsUsedAndUpdatesKeepTheFlag() {
        // The first list holds stored branches to update and the second new ones to add. The later
        // call bears this out: it renames branch 1 and adds branch 3, giving three rows.
        db.updateAllBranches(new ArrayList<Branch>(), new ArrayList<>(Arrays.asList(branch(1, "One", 0), branch(2, "Two", 0))));
        db.setUsedByUserBranch(2);
        // Marking branch 1 after branch 2 has to clear branch 2's flag, which the count of one
        // checks.
        db.setUsedByUserBranch(1);
        // The server's copy of a stored branch carries no used flag.
        db.updateAllBranches(new ArrayList<>(Collections.singletonList(branch(1, "One new", 0))),
                new ArrayList<>(Collections.singletonList(branch(3, "Three", 0))));

        int used = 0;
        for (Branch b : db.getBranches()) {
            used += b.isUsedByUser() ? 1 : 0;
        }
        assertEquals(3, db.getBranches().size());
        assertEquals(1, used);
        assertEquals("One new", db.getUsedByUserBranch().getName());
    }

    @Test
    public void cachedImageIsUpdatedInPlaceAndRemindersGoByClassAndDate() {
        db.addOrUpdateCachedImage(new CachedImage(7, 2, "/old.png"));
        db.addOrUpdateCachedImage(new CachedImage(7, 2, "/new.png"));
        db.addOrUpdateCachedImage(new CachedImage(7, 0, "/promotion.png"));
        // Two adds for id 7 with type 2 leave a single row, and the type 0 image stays apart. The
        // getters take the type first, so the lookup is getCachedImage(2, 7).
        assertEquals(1, db.getCachedType(2).size());
        assertEquals("/new.png", db.getCachedImage(2, 7).getPath());

        // Dividing and then multiplying by 1000 keeps whole seconds. 1700000000000 is already a
        // multiple of 1000, so the time is unchanged.
        Date monday = new Date(1700000000000L / 1000 * 1000);
        // 7 × 24 × 3600 × 1000 = 604800000 ms, one week on. The L makes the product long.
        Date nextMonday = new Date(monday.getTime() + 7 * 24 * 3600 * 1000L);
        db.addReminder(new Reminder(5, 100, monday, false));
        db.addReminder(new Reminder(5, 101, nextMonday, true));
        // The removal key carries no event id or flag. Only equality on the first value and the
        // date can match it to the stored reminder, and the same holds for the contains check
        // below.
        db.removeReminder(new Reminder(5, monday));

        ArrayList<Reminder> reminders = db.getAllReminders();
        assertEquals(1, reminders.size());
        assertTrue(reminders.contains(new Reminder(5, nextMonday)));
        assertEquals(101, reminders.get(0).getEventId());
    }
}
