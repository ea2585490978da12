/*
 * Robolectric tests of the launcher, MainActivity: each builds the activity through setup, lets
 * its delayed move run, and checks which login it starts and which base URL it leaves in
 * MainActivity.IP_VALUE. What steers each run is the user type and IP set through the shared
 * manager, a value written into the published remote-config preference file, or the shadowed
 * ConnectivityManager. nextScreen is the common wait that takes the started intent off the shadow
 * and turns it back into a class.
 */
package com.elnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.admin.login.LoginAdminActivity;
import com.elnono.login.Login_cobrador;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** S1: the launcher reads the remote config and opens the login of the stored user type. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Returns the class of the next started activity, or null when its intent names no component;
     * getNextStartedActivity removes the intent, so a second call would see the following start.
     */
    private static Class<?> nextScreen(MainActivity activity) throws InterruptedException {
        // The move to the login waits 1 s on a Timer.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent() == null ? null : classOf(next);
    }

    /**
     * Turns the component name back into a Class so tests can compare classes; an unknown name
     * fails the test as an AssertionError, not as a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void opensAdminLoginByDefaultAndCollectorLoginOnceSwitched() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginAdminActivity.class, nextScreen(first));
        assertEquals("http://127.0.0.1:8089/", MainActivity.IP_VALUE);
        assertTrue(first.isFinishing());

        // A collector (type false) with a manual IP: the launcher must open Login_cobrador and
        // take the local server's base URL as IP_VALUE instead of the default.
        manager.setTypeUser(false);
        manager.setIPManual(true);
        manager.setDataIP(server.baseUrl());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Login_cobrador.class, nextScreen(second));
        assertEquals(server.baseUrl(), MainActivity.IP_VALUE);
    }

    @Test
    public void statusFalseHoldsTheAppInMaintenance() throws Exception {
        // Writes status=false straight into the preference file the published remote config is
        // read from, so the launcher sees it when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("firebase_remote_config_published", Context.MODE_PRIVATE)
                .edit().putString("status", "false").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SweetAlertDialog dialog = answer();
        assertEquals(activity.getString(R.string.prompt_maintenance), dialog.getContentText());
        // 1200 ms outlasts the 1 s timer; idling the main looper afterwards proves no login was
        // started during maintenance.
        Thread.sleep(1200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        confirm(dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkShowsTheToastAndTheRetryButtonRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every known network is shadowed as disconnected before the activity is built, so the
        // first connectivity check fails.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = activity.findViewById(R.id.buttonCargar);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No hay internet"));

        // Only Wi-Fi comes back; the retry click must hide the button and go on to the default
        // admin login.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(LoginAdminActivity.class, nextScreen(activity));
    }
}
