package com.peldeno.neolife;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldeno.neolife.activities.AdditionalWhiteActivity;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.fragments.MyWorkoutsDaysFragment;
import com.peldeno.neolife.fragments.MyWorkoutsListFragment;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.HttpUtil;
import com.peldeno.neolife.utils.StringUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My workouts from home, with a signed-in user, against the stand-in web service.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutsTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private String key;

    @Before
    public void setUp() throws Exception {
        TestSupport.startWebService();
        key = signIn();
    }

    @After
    public void tearDown() {
        // Closing the screens runs the fragments' own cleanup of their shared state.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
    }

    /**
     * Registers a new member on the stand-in, logs in and stores the user as the login screen
     * does; returns the session key.
     */
    static String signIn() throws Exception {
        String email = "m" + UUID.randomUUID().toString().substring(0, 8) + "@trainhub.example";
        JSONObject request = new JSONObject().put("email", email).put("password", StringUtils.sha1("secret"))
                .put("displayName", "Member").put("brandID", "neolifeclub").put("branchID", "1");
        HttpUtil.request(Constants.Urls.SIGN_UP + URLEncoder.encode(request.toString(), "utf-8"));
        User user = new User(new JSONObject(HttpUtil.request(Constants.Urls.LOG_IN + StringUtils.md5(email) + "/"
                + StringUtils.sha1("secret") + "/neolifeclub").toString()));
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).addUser(user);
        return user.getKey();
    }

    /**
     * Starts home and taps the section; returns the screen it opens.
     */
    static AdditionalWhiteActivity openSection(List<ActivityController<?>> controllers, int section) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(main);
        TestSupport.idleUntil(() -> main.get().getUser_2() != null);
        main.get().findViewById(section).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AdditionalWhiteActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AdditionalWhiteActivity> screen = Robolectric.buildActivity(AdditionalWhiteActivity.class, intent).setup();
        controllers.add(screen);
        return screen.get();
    }

    private static Fragment current(AdditionalWhiteActivity activity) {
        return activity.getCurrentFragment(R.id.container);
    }

    /**
     * Types into the latest edit dialog and taps its positive button.
     */
    private static void answer(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editable_text)).setText(text);
        dialog.findViewById(R.id.positive).performClick();
        TestSupport.idleUntil(() -> true);
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    @Test
    public void newMemberCreatesProgram() {
        AdditionalWhiteActivity activity = openSection(controllers, R.id.my_workouts);
        assertTrue(current(activity) instanceof MyWorkoutsListFragment);
        // No programs yet: the create dialog opens by itself.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.editable_text) != null));
        answer("A");
        assertEquals(activity.getString(R.string.enter_program), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer("Legs");
        TestSupport.idleUntil(() -> current(activity) instanceof MyWorkoutsDaysFragment);
        assertTrue(current(activity) instanceof MyWorkoutsDaysFragment);
        View view = current(activity).getView();
        assertEquals("Legs", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.save), ((Button) view.findViewById(R.id.edit)).getText().toString());
    }
}
