/*
 * Tests the collector login screen. It covers sign-in with user and key, the refusal and reminder
 * that depend on the route's payment date, and biometric sign-in with a saved key. It also covers
 * the block shown when a newer version is published. next waits for the screen to start another
 * activity and returns its class, signIn fills both fields and presses enter, and serverKnows
 * checks that a stored bearer token matches a session the server holds.
 */
package com.elnono.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.AppTestBase;
import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.home.ActivityHome;
import com.elnono.system.Token;

import java.time.LocalDate;

import apiserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

/** C1: the collector login. */
@RunWith(RobolectricTestRunner.class)
public class LoginCobradorTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Login screen under test; next and signIn act on whichever instance the current test started.
     */
    private Login_cobrador login;

    /** The class of the next screen started. */
    private String next() throws InterruptedException {
        Intent[] out = new Intent[1];
        // getNextStartedActivity hands out each intent only once, so the first non-null result is
        // kept in out[0] and not polled again.
        idleUntil(() -> out[0] != null || (out[0] = shadowOf(login).getNextStartedActivity()) != null);
        return out[0].getComponent().getClassName();
    }

    private void signIn(String user, String key) {
        ((EditText) login.findViewById(R.id.etLoginUsuario)).setText(user);
        ((EditText) login.findViewById(R.id.etLoginClave)).setText(key);
        login.findViewById(R.id.btnEnter).performClick();
    }

    private boolean serverKnows(String bearer) {
        synchronized (server.store()) {
            // substring(7) drops the seven-character "Bearer " prefix, leaving the bare session
            // key.
            return server.store().sessions.containsKey(bearer.substring(7));
        }
    }

    @Test
    public void userAndKeyStoreTheSessionAndOpenHome() throws Exception {
        String user = collectorSession(LocalDate.now().plusDays(30));
        // The token from collectorSession is cleared, so the sign-in must produce a new session.
        manager.clearCollectorToken();
        // Builds the login request without sending it, to check that the key is not in its URL.
        assertFalse(api.LOGIN(user, "1234", false, "hoy").request().url().toString().contains("1234"));  // the key goes in the body
        login = start(Login_cobrador.class, null);
        signIn(user, "1234");
        assertEquals(ActivityHome.class.getName(), next());
        assertTrue(login.isFinishing());
        assertTrue(serverKnows(Token.getTokenCollector(login)));
        assertEquals("Centro", manager.getRouteName());
    }

    @Test
    public void unpaidRouteIsRefusedThenGraceReminderLeadsHome() throws Exception {
        String user = collectorSession(null);
        login = start(Login_cobrador.class, null);
        signIn("", "1234");
        assertEquals(login.getString(R.string.complete_fields), ((EditText) login.findViewById(R.id.etLoginUsuario)).getError());
        signIn(user, "");
        assertEquals(login.getString(R.string.complete_fields), ((EditText) login.findViewById(R.id.etLoginClave)).getError());
        // Empty fields only set field errors; the absence of any dialog shows no request was made.
        assertNull(ShadowDialog.getLatestDialog());
        signIn(user, "9999");
        assertEquals("La clave es incorrecta.", answer().getContentText());
        signIn(user, "1234");
        // With the route from collectorSession(null), the correct key is met with the recharge
        // message and no screen is started.
        idleUntil(() -> login.getString(R.string.recharge_account).equals(latest().getContentText()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // The owner sets the route's pay date to two days ago, and the same sign-in now yields a
        // reminder with a continue button instead of a refusal.
        call(api.ADMIN_EDITAR_PAY(adminToken(Store.OWNER), manager.getRouteId(), LocalDate.now().minusDays(2).toString()));
        signIn(user, "1234");
        SweetAlertDialog reminder = answer();
        idleUntil(() -> login.getString(R.string.btn_continuar).equals(reminder.getConfirmText()));
        // Home opens only after the reminder is confirmed.
        assertNull(shadowOf(login).getNextStartedActivity());
        confirm(reminder);
        assertEquals(ActivityHome.class.getName(), next());
    }

    @Test
    public void biometricSignInUsesTheSavedKey() throws Exception {
        collectorSession(LocalDate.now().plusDays(30));
        manager.clearCollectorToken();
        // Biometric sign-in needs the saved flag and a device that can authenticate; the token is
        // cleared so the screen must sign in again.
        manager.setCollectorBiometric(true);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        login = start(Login_cobrador.class, null);
        assertTrue(login.findViewById(R.id.imageButtonBiometricCobra).isShown());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(ActivityHome.class.getName(), next());
        assertTrue(serverKnows(Token.getTokenCollector(login)));
    }

    @Test
    public void newerVersionBlocksAndMenuSwitchesToAdmin() throws Exception {
        // A published version code of "89" in the remote config store is enough for the screen to
        // show the new-version dialog at start.
        app.getSharedPreferences("firebase_remote_config_published", Context.MODE_PRIVATE)
                .edit().putString("version_code", "89").commit();
        manager.setTypeUser(false);
        login = start(Login_cobrador.class, null);
        assertEquals(login.getString(R.string.title_new_version), answer().getTitleText());
        // Signing in while blocked shows the new-version dialog again instead of a progress
        // dialog.
        signIn("10001", "1234");
        SweetAlertDialog latest = latest();
        assertEquals(login.getString(R.string.title_new_version), latest.getTitleText());
        assertNotEquals(SweetAlertDialog.PROGRESS_TYPE, latest.getAlertType());

        // The menu item sets the user type to true, starts MainActivity and closes this screen.
        shadowOf(login).clickMenuItem(R.id.itemNext);
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(manager.getTypeUser());
        assertTrue(login.isFinishing());
    }
}
