package com.peldeno.neolife;

import android.os.Looper;

import com.peldeno.neolife.activities.LoginActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.fragments.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        TestSupport.startWebService();
    }

    @Test
    public void firstLaunch() {
        long t0 = System.currentTimeMillis();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("setup " + (System.currentTimeMillis() - t0));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(200); } catch (InterruptedException e) { }
            System.out.println(i + " " + login.getCurrentFragment(R.id.container) + " branches=" + DBHelper.getInstance(login).getBranches().size()
                + " logoW=" + login.findViewById(R.id.logo).getWidth() + " dialogs=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        }
    }
}
