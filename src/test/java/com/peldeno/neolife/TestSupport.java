package com.peldeno.neolife;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.GetBranchesAsync;
import com.peldeno.neolife.server.LogInAsync;
import com.peldeno.neolife.server.SignUpAsync;
import com.peldeno.neolife.stub.WebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test shares: the stand-in web service, a wait for the main looper, the way to home
 * and its screens, and what a screen shows.
 */
public class TestSupport {

    /**
     * Starts the stand-in web service once per JVM, trusts its certificate and points the app's
     * hosts and twitter4j at it. Call it before any app class reads Constants.
     */
    static synchronized void startWebService() {
        if (System.getProperty("neolife.host") != null) {
            return;
        }
        String base = WebService.start(0);
        SSLContext context = WebService.clientContext();
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("neolife.graph", base);
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        System.setProperty("neolife.host", base + "/webservice");
    }

    /**
     * Idles the main looper, sleeping a little between rounds, until done is true or about 15 s
     * have passed; returns done's last value.
     */
    static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return done.getAsBoolean();
    }

    /** Runs the server call the listener is handed to and waits for its reply: {result, error, done}. */
    private static Object[] reply(Function<ApiResponseListener, AsyncTask<Void, ?, ?>> task) {
        final Object[] reply = new Object[3];
        task.apply(new ApiResponseListener() {
            @Override
            public void onSuccess(Object response) {
                reply[0] = response;
                reply[2] = true;
            }

            @Override
            public void onError(String reason) {
                reply[1] = reason;
                reply[2] = true;
            }
        }).execute();
        assertTrue(idleUntil(() -> reply[2] != null));
        return reply;
    }

    /** The server call's result; an error reply fails. */
    static Object result(Function<ApiResponseListener, AsyncTask<Void, ?, ?>> task) {
        Object[] reply = reply(task);
        assertNull((String) reply[1], reply[1]);
        return reply[0];
    }

    /** The server call's error text; success fails. */
    static String error(Function<ApiResponseListener, AsyncTask<Void, ?, ?>> task) {
        Object[] reply = reply(task);
        assertNotNull(reply[1]);
        return (String) reply[1];
    }

    /** Registers a new member of branch 1 at the stand-in and logs in; the user is not stored. */
    static User newMember() {
        Application app = RuntimeEnvironment.getApplication();
        String email = "m" + UUID.randomUUID().toString().substring(0, 8) + "@trainhub.example";
        result(l -> new SignUpAsync(app, "Member", email, "secret", 1, l));
        return (User) result(l -> new LogInAsync(app, email, "secret", l));
    }

    /** A new member, stored as the login screen stores the signed-in user. */
    static User signIn() {
        User user = newMember();
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).addUser(user);
        return user;
    }

    /** Stores the brand's branches from the server as the splash does, uses one and starts home. */
    static MainActivity home(String brand, int branchId) {
        Application app = RuntimeEnvironment.getApplication();
        Branch[] branches = (Branch[]) result(l -> new GetBranchesAsync(app, 0, false, brand, l));
        DBHelper.getInstance(app).updateAllBranches(new ArrayList<Branch>(), new ArrayList<>(Arrays.asList(branches)));
        return home(branchId);
    }

    /** Uses the stored branch and starts home; returns once home has loaded its user and branch. */
    static MainActivity home(int branchId) {
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).setUsedByUserBranch(branchId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(idleUntil(() -> ((ListView) main.findViewById(R.id.drawer_list)).getAdapter() != null));
        return main;
    }

    /** Taps the view and starts the screen it asks for. */
    static FragmentActivity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return startNext();
    }

    /** Runs tasks held back from AsyncTask's executor and waits until their results have been handed on. */
    static void runHeld(List<Runnable> held) {
        AtomicInteger left = new AtomicInteger(held.size());
        held.forEach(task -> AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            task.run();
            left.decrementAndGet();
        }));
        assertTrue(idleUntil(() -> left.get() == 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to ask for a screen, then starts it. */
    static FragmentActivity startNext() {
        return startNextScreen().get();
    }

    /** As startNext, with the controller that moves the screen through its lifecycle. */
    @SuppressWarnings("unchecked")
    static ActivityController<FragmentActivity> startNextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            Class<FragmentActivity> screen = (Class<FragmentActivity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(screen, next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The fragment in the screen's container. */
    static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View view(FragmentActivity activity, int id) {
        return current(activity).getView().findViewById(id);
    }

    static String text(FragmentActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** The text of the alert showing, or null. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    /** Takes the device's network away, or gives it back. */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }
}
