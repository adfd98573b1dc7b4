/*
 * Runs the app's start and account flows under Robolectric by typing into fragment views, pressing
 * their buttons and idling the main looper until the expected fragment, dialog or next activity
 * appears. The helpers chain together: launch or loginScreen start LoginActivity, and logIn and
 * skip fill a form and then pick up, through next, the MainActivity the app asks for. drawerItems
 * reads the drawer size, which the tests use to tell the signed-in home (6 items) from the
 * signed-out one (7). setUp starts the web service before each test, and the tests then check the
 * local database, the Parse installation's channels and the service's own answers.
 */
package com.peldeno.neolife;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParsePushBroadcastReceiver;
import com.peldeno.neolife.activities.LoginActivity;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.fragments.ChooseBranchFragment;
import com.peldeno.neolife.fragments.ForgotPasswordFragment;
import com.peldeno.neolife.fragments.LoginFragment;
import com.peldeno.neolife.fragments.MainFragment;
import com.peldeno.neolife.fragments.RegistrationFragment;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.ApiErrorListUtils;
import com.peldeno.neolife.server.HttpUtil;
import com.peldeno.neolife.stub.WebService;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start and account jobs from the launcher: first launch, log in, forgotten password, sign up,
 * skip, returning user, log out and a push, against the stand-in web service and Parse.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static final String PASSWORD = "neolife"; // the seed's password of AppConfig.TEST_EMAIL

    private Application app;

    @Before
    public void setUp() {
        // The service has to be running before any activity starts, because the first launch loads
        // branches from it.
        TestSupport.startWebService();
        app = RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper with its clock running (delayed posts, animations) until done. */
    static boolean waitFor(BooleanSupplier done) {
        // Each poll moves the main looper's clock on by 100 ms, so delayed posts and animations
        // can finish. The result of TestSupport.idleUntil is returned so callers can assert on it.
        return TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Starts the app as the launcher does, with the given intent's extras. */
    static LoginActivity launch(Intent intent) {
        // Robolectric's setup() takes the activity through create, start, postCreate, resume and
        // visible, so its fragments are attached by the time this returns.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Starts the app and waits for the login screen. */
    static LoginActivity loginScreen() {
        LoginActivity login = launch(new Intent());
        assertTrue(waitFor(() -> login.getCurrentFragment(R.id.container) instanceof LoginFragment));
        return login;
    }

    /** Starts the screen the app asked for last, which must be of class cls. */
    static <T extends Activity> T next(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the lambda keep the intent once it is found.
        // getNextStartedActivity removes each intent it returns, so a later poll would get null.
        Intent[] intent = new Intent[1];
        assertTrue(waitFor(() -> intent[0] != null || (intent[0] = shadowOf(app).getNextStartedActivity()) != null));
        // Only the component class is compared; the intent's extras are passed unchecked into the
        // activity built from it.
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent[0]).setup().get();
    }

    /**
     * Returns null when the container holds no fragment; the tests use that to see that an overlay
     * in container_2 has closed.
     */
    static Fragment shown(FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Throws if the fragment has no view yet or if id is not an EditText inside it.
     */
    static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    static void click(Fragment fragment, int id) {
        // performClick runs the listener at once, but anything the app finishes later has to be
        // awaited with waitFor.
        fragment.getView().findViewById(id).performClick();
    }

    /** Runs action and returns the text of the alert it raises. */
    static String alert(Runnable action) {
        // The latest dialog is taken before the action so that an alert already on screen is not
        // mistaken for the new one; the wait ends when a different dialog becomes the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before));
        return TestSupport.alert();
    }

    /**
     * On a failed login no MainActivity is requested, so next fails its assertion instead of
     * returning.
     */
    static MainActivity logIn(LoginActivity login, String email, String password) {
        Fragment form = shown(login, R.id.container);
        type(form, R.id.email, email);
        type(form, R.id.password, password);
        click(form, R.id.login);
        return next(MainActivity.class);
    }

    /** Skips the account on the login screen and picks the branch at index in the picker. */
    static MainActivity skip(LoginActivity login, int index) {
        // The branch picker opens in container_2 on top of the login form, and select leads on to
        // home.
        click(shown(login, R.id.container), R.id.skip);
        assertTrue(waitFor(() -> shown(login, R.id.container_2) instanceof ChooseBranchFragment));
        ((NumberPicker) shown(login, R.id.container_2).getView().findViewById(R.id.picker)).setValue(index);
        click(shown(login, R.id.container_2), R.id.select);
        return next(MainActivity.class);
    }

    /** Waits for the drawer menu, then returns its items (the header not counted). */
    static int drawerItems(MainActivity main) {
        ListView list = main.findViewById(R.id.drawer_list);
        // Counting waits for both the adapter and the branch, so the number read belongs to a home
        // that already knows its branch.
        assertTrue(waitFor(() -> list.getAdapter() != null && main.getBranch() != null));
        // The list's adapter counts header rows too, so they are taken off to leave only menu
        // items.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private String text(int res) {
        return app.getString(res);
    }

    /**
     * On first launch with no server reply the app shows a MaterialDialog and stores no branches.
     * The positive button retries, and once the service answers, the two branches are stored and
     * the login screen appears.
     */
    @Test
    public void firstLaunchLoadsBranchesAndRetriesWithoutServerReply() throws Exception {
        // A service the app can't trust stands for a server that does not reply.
        SSLContext untrusting = SSLContext.getInstance("TLS");
        // With null key managers, trust managers and random source, the context falls back to the
        // platform defaults.
        untrusting.init(null, null, null);
        // The default socket factory is shared by every HTTPS connection in the process, so it has
        // to be put back before the retry.
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusting.getSocketFactory());
        LoginActivity login = launch(new Intent());
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        assertEquals(0, DBHelper.getInstance(app).getBranches().size());

        HttpsURLConnection.setDefaultSSLSocketFactory(WebService.clientContext().getSocketFactory());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(waitFor(() -> shown(login, R.id.container) instanceof LoginFragment));
        assertEquals(2, DBHelper.getInstance(app).getBranches().size());
        // The application singleton must be set by the time the login screen shows, and must
        // report the test application's package.
        assertEquals(app.getPackageName(), GymPocketApp.getInstance().getPackageName());
    }

    @Test
    public void homeWithNoUserOrBranchStoredOpensSignedOut() {
        // Built directly, with no launcher intent and nothing stored, the home opens signed out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.drawer_list);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals(7, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void logInStoresUserSubscribesAndOpensSignedInHome() {
        MainActivity main = logIn(loginScreen(), AppConfig.TEST_EMAIL, PASSWORD);

        User user = DBHelper.getInstance(app).getUser();
        assertEquals("Demo User", user.getDisplayName());
        List<String> channels = ParseInstallation.getCurrentInstallation().getChannels();
        // A successful login subscribes the installation to one branch channel and one user
        // channel.
        assertTrue(channels.contains("android_branch_1") && channels.contains("android_user_1"));
        assertEquals(6, drawerItems(main));
        assertTrue(shown(main, R.id.container) instanceof MainFragment);
    }

    @Test
    public void logInRejectsBadInputWrongPasswordAndOffline() {
        LoginActivity login = loginScreen();
        Fragment form = shown(login, R.id.container);
        // Each case raises its own alert: a malformed address, a two-letter password padded with
        // spaces, and a wrong password that the server rejects with error code 13, mapped to text
        // by ApiErrorListUtils.
        assertEquals(text(R.string.enter_email), alert(() -> logInWith(form, "demouser@", PASSWORD)));
        assertEquals(text(R.string.enter_password), alert(() -> logInWith(form, AppConfig.TEST_EMAIL, " ab ")));
        assertEquals(text(ApiErrorListUtils.getErrorStringIdByCode(13)),
                alert(() -> logInWith(form, AppConfig.TEST_EMAIL, "wrong")));

        // Offline is tried last, after the cases that reach the server, and must neither store a
        // user nor start an activity.
        TestSupport.setOnline(false);
        assertEquals(text(R.string.no_internet_connection), alert(() -> logInWith(form, AppConfig.TEST_EMAIL, PASSWORD)));
        assertNull(DBHelper.getInstance(app).getUser());
        // Null here also shows that none of the earlier rejected attempts started any activity,
        // since started intents stay queued until taken.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void logInWith(Fragment form, String email, String password) {
        // Each call overwrites both fields, so a case never depends on what the one before it
        // typed.
        type(form, R.id.email, email);
        type(form, R.id.password, password);
        click(form, R.id.login);
    }

    @Test
    public void forgotPasswordSendsRequestAndCloses() {
        LoginActivity login = loginScreen();
        click(shown(login, R.id.container), R.id.forgot);
        assertTrue(waitFor(() -> shown(login, R.id.container_2) instanceof ForgotPasswordFragment));
        Fragment forgot = shown(login, R.id.container_2);

        type(forgot, R.id.email, "not an e-mail");
        click(forgot, R.id.remind_password);
        // A bad address on this form is reported by a toast rather than a dialog, so ShadowToast
        // is read instead of alert.
        assertEquals(text(R.string.enter_email), ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.email, AppConfig.TEST_EMAIL);
        click(forgot, R.id.remind_password);
        // After a valid address the overlay removes itself, leaving container_2 empty with the
        // login form still below.
        assertTrue(waitFor(() -> shown(login, R.id.container_2) == null));
        assertTrue(shown(login, R.id.container) instanceof LoginFragment);
    }

    @Test
    public void registerWithTermsThenLogInWithNewAccount() {
        LoginActivity login = loginScreen();
        click(shown(login, R.id.container), R.id.register);
        assertTrue(waitFor(() -> shown(login, R.id.container_2) instanceof ChooseBranchFragment));
        ((NumberPicker) shown(login, R.id.container_2).getView().findViewById(R.id.picker)).setValue(1);
        click(shown(login, R.id.container_2), R.id.select);
        assertTrue(waitFor(() -> shown(login, R.id.container_2) instanceof RegistrationFragment));
        // Picker value 1 selects the branch with ID 2, and the database records it as the user's
        // branch before the form opens.
        assertEquals(2, DBHelper.getInstance(app).getUsedByUserBranch().getBranchID());
        Fragment form = shown(login, R.id.container_2);

        click(form, R.id.terms);
        // isTermsOpen is static state of RegistrationFragment, and the terms and close buttons
        // switch it.
        assertTrue(RegistrationFragment.isTermsOpen);
        click(form, R.id.close_terms);
        assertFalse(RegistrationFragment.isTermsOpen);
        click(form, R.id.terms);
        // Back while the terms are open closes only the terms; the registration form stays.
        login.onBackPressed();
        assertFalse(RegistrationFragment.isTermsOpen);
        assertTrue(shown(login, R.id.container_2) instanceof RegistrationFragment);

        // nanoTime gives a new address on every run, so the service's known-address check does not
        // reject it.
        String email = "new" + System.nanoTime() + "@mail.example";
        type(form, R.id.name, "New Member");
        type(form, R.id.email, email);
        type(form, R.id.password, "secret");
        assertEquals(text(R.string.verification_link_sent), alert(() -> click(form, R.id.register)));
        // The positive button of the verification alert closes the form; the new account can then
        // log in, and its branch ID comes back as the string of the picked branch.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(waitFor(() -> shown(login, R.id.container_2) == null));

        logIn(login, email, "secret");
        User user = DBHelper.getInstance(app).getUser();
        assertEquals("New Member", user.getDisplayName());
        assertEquals("2", user.getBranchID());
    }

    @Test
    public void registerRejectsShortNameBadEmailShortPasswordAndKnownEmail() {
        LoginActivity login = loginScreen();
        click(shown(login, R.id.container), R.id.register);
        assertTrue(waitFor(() -> shown(login, R.id.container_2) instanceof ChooseBranchFragment));
        // Pressing select without touching the picker keeps the picker's starting value.
        click(shown(login, R.id.container_2), R.id.select);
        assertTrue(waitFor(() -> shown(login, R.id.container_2) instanceof RegistrationFragment));
        Fragment form = shown(login, R.id.container_2);

        // Each case breaks one rule while passing the others: a two-letter name padded with
        // spaces, an address with no dotted domain, a two-letter password, and an address the
        // service already has, which comes back as error code 11.
        assertEquals(text(R.string.enter_name), alert(() -> signUp(form, " ab ", "a@mail.example", "secret")));
        assertEquals(text(R.string.enter_email), alert(() -> signUp(form, "Member", "a@mail", "secret")));
        assertEquals(text(R.string.enter_password), alert(() -> signUp(form, "Member", "a@mail.example", "ab")));
        assertEquals(text(ApiErrorListUtils.getErrorStringIdByCode(11)),
                alert(() -> signUp(form, "Member", AppConfig.TEST_EMAIL, "secret")));
    }

    private static void signUp(Fragment form, String name, String email, String password) {
        type(form, R.id.name, name);
        type(form, R.id.email, email);
        type(form, R.id.password, password);
        click(form, R.id.register);
    }

    @Test
    public void skipChoosesBranchAndOpensSignedOutHome() {
        MainActivity main = skip(loginScreen(), 1);

        assertEquals(7, drawerItems(main));
        // Picker index 1 maps to branch ID 2, so the installation joins android_branch_2 while no
        // user is stored.
        assertEquals(2, main.getBranch().getBranchID());
        assertNull(main.getSignedInUser());
        assertTrue(ParseInstallation.getCurrentInstallation().getChannels().contains("android_branch_2"));
    }

    @Test
    public void returningUserIsRefreshedFromServerBeforeHome() {
        logIn(loginScreen(), AppConfig.TEST_EMAIL, PASSWORD).finish();
        DBHelper db = DBHelper.getInstance(app);
        String key = db.getUser().getKey();
        // The stored row is overwritten under the same key with a stale name, so the next launch
        // has to fetch the user again and replace it before home opens.
        db.addUser(new User(key, "Stale", "1", null, AppConfig.TEST_EMAIL, null, null, null, null, null, null,
                null, null, null, null, null, "android_user_1", null, "", null));

        // No login screen is awaited: with a stored user, the launch goes straight on to
        // MainActivity.
        launch(new Intent());
        MainActivity main = next(MainActivity.class);
        assertEquals("Demo User", db.getUser().getDisplayName());
        assertEquals(key, db.getUser().getKey());
        assertEquals(6, drawerItems(main));
    }

    @Test
    public void logOutEndsSessionDropsUserChannelAndShowsSignedOutMenu() {
        MainActivity main = logIn(loginScreen(), AppConfig.TEST_EMAIL, PASSWORD);
        String key = DBHelper.getInstance(app).getUser().getKey();
        assertEquals(6, drawerItems(main));

        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 3, 0);
        // Drawer position 3 is the log-out item of the signed-in menu. The count of 8 includes the
        // header, which is 7 signed-out items plus one header row.
        assertTrue(waitFor(() -> ((ListView) main.findViewById(R.id.drawer_list)).getAdapter().getCount() == 8));
        assertNull(DBHelper.getInstance(app).getUser());
        assertFalse(ParseInstallation.getCurrentInstallation().getChannels().contains("android_user_1"));
        // The old key is sent to the service directly; an error status shows that the session also
        // ended on the server.
        assertTrue(HttpUtil.request(Constants.Urls.USER_INFO + key).toString().contains("\"status\":\"error\""));
    }

    @Test
    public void logOutThatPushCannotConfirmSaysSoAndFreesTheScreen() throws Exception {
        MainActivity main = logIn(loginScreen(), AppConfig.TEST_EMAIL, PASSWORD);
        assertEquals(6, drawerItems(main));
        // Parse without its context fails to save the installation, so unsubscribing fails.
        Field context = Parse.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        // applicationContext is static, so it is cleared with a null target, and it stays cleared
        // for the rest of this test.
        context.set(null, null);

        assertEquals(text(R.string.unable_log_out),
                alert(() -> ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 3, 0)));
        // After the failed log-out the progress view must hide, so the screen is usable again.
        assertTrue(waitFor(() -> main.findViewById(R.id.progress).getVisibility() != View.VISIBLE));
    }

    @Test
    public void openedPushStartsAppAndHomeShowsItsMessage() {
        Intent push = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN)
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, "{\"alert\":\"Pool closed today\"}");
        // The receiver is called directly with a push-open intent, and it asks for LoginActivity
        // to start.
        new PushReceiver().onReceive(app, push);
        LoginActivity login = next(LoginActivity.class);
        assertTrue(waitFor(() -> shown(login, R.id.container) instanceof LoginFragment));

        // The push message appears as an alert once the user skips to home with the branch at
        // index 0.
        assertEquals("Pool closed today", alert(() -> skip(login, 0)));
    }
}
