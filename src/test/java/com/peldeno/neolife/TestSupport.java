package com.peldeno.neolife;

import android.os.Looper;

import com.peldeno.neolife.stub.WebService;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test shares: the stand-in web service and a wait for the main looper.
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
}
