/*
 * Robolectric tests of LoginAdminActivity, covering the path from a new account to
 * HomeAdminActivity, refusals, password reset, the switch to the collector side, biometric sign-in
 * and the version check. Auth accounts are made through FirebaseAuth, and server-side admins
 * through adminToken and the server's Store. Waits poll shown(), which stays empty while a
 * progress spinner is up, so each wait ends on the real message. Later screens are started from
 * the intents the login queues, checked with next.
 */
package com.elnono.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.AppTestBase;
import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.admin.home.HomeAdminActivity;
import com.elnono.admin.login.LoginAdminActivity;
import com.elnono.admin.register.RegisterAdminActivity;
import com.elnono.system.Token;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** A1 the admin login: Firebase auth stand-in, LOGIN_ADMIN, registration, and its shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class AdminLoginTest extends AppTestBase {

    private static final String EMAIL = "ana@mail.example";

    /** The latest dialog's message once it is no longer a spinner, else "". */
    private static String shown() {
        // An empty answer while the spinner shows keeps the waits below polling until the result
        // message replaces it.
        return latest().getAlertType() == SweetAlertDialog.PROGRESS_TYPE ? "" : String.valueOf(latest().getContentText());
    }

    /**
     * Fills email and password on the login and presses enter; EMAIL is fixed, so only the
     * password varies.
     */
    private static void signIn(Activity login, String password) {
        type(login, R.id.editTextEmail, EMAIL, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLoginEnter).performClick();
    }

    /** An account of the auth stand-in, verified, and signed out. */
    private static void account() {
        // The account exists only on the auth side; whether the server knows the admin is left to
        // each test.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(EMAIL, "secreta1");
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void newAdminCreatesAccountRegistersAndReachesHome() throws Exception {
        LoginAdminActivity login = start(LoginAdminActivity.class, null);
        // The register dialog creates the auth account, and the wait ends on the message that a
        // verification mail went to EMAIL.
        login.findViewById(R.id.textViewRegistrar).performClick();
        type(latest(), R.id.etRegisterEmail, EMAIL, R.id.etRegisterPass, "secreta1");
        confirm(latest());
        idleUntil(() -> shown().contains("verificación a " + EMAIL));

        // Verified, but unknown to the server: the registration screen.
        signIn(login, "secreta1");
        RegisterAdminActivity form = start(RegisterAdminActivity.class, next(login, RegisterAdminActivity.class));
        assertEquals(EMAIL, ((EditText) form.findViewById(R.id.etRegisterAdminEmail)).getText().toString());
        type(form, R.id.etRegisterAdminName, "Ana", R.id.etRegisterAdminLastName, "Gómez",
                R.id.etRegisterAdminPhone, "3001234567");
        // Accepting the form registers the admin on the server, and after the confirmed dialog
        // MainActivity is started.
        form.findViewById(R.id.btnRegisterAdminAccept).performClick();
        confirm(answer());
        next(form, MainActivity.class);
        assertEquals("Gómez", server.store().adminByEmail(EMAIL).lastName);

        // Now known to the server, the same sign-in reaches HomeAdminActivity, ends the login and
        // stores a bearer starting 'Bearer adm_' and the admin's name.
        signIn(login, "secreta1");
        next(login, HomeAdminActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(Token.getTokenAdmin(login).startsWith("Bearer adm_"));
        assertEquals("Ana", manager.getDataConfigAdmin().getString("name_admin"));
    }

    @Test
    public void wrongPasswordAndBlockedAdminAreRefused() throws Exception {
        // After adminToken the store holds an admin for EMAIL, and account() makes the auth
        // account, so at first only the password is wrong.
        adminToken(EMAIL);
        account();
        LoginAdminActivity login = start(LoginAdminActivity.class, null);
        signIn(login, "otra-clave");
        idleUntil(() -> shown().equals(login.getString(R.string.Auth_Invalid_Credentials)));

        // State '0' makes the server refuse the admin even with the right password: the login
        // shows email_not_registered, closes on confirm, starts nothing and leaves the stored
        // admin token as a bare 'Bearer ' prefix.
        synchronized (server.store()) {
            server.store().adminByEmail(EMAIL).state = "0";
        }
        signIn(login, "secreta1");
        idleUntil(() -> shown().equals(login.getString(R.string.email_not_registered)));
        confirm(latest());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Bearer ", Token.getTokenAdmin(login));
    }

    @Test
    public void resetPasswordCollectorSwitchBiometricAndVersionCheck() throws Exception {
        account();
        LoginAdminActivity login = start(LoginAdminActivity.class, null);
        // The biometric button stays hidden until it is enabled with saved credentials.
        assertEquals(View.GONE, login.findViewById(R.id.imageButtonBiometric).getVisibility());
        // The forgot-password dialog takes the email in the first child of its custom view
        // container.
        login.findViewById(R.id.textViewOlvidoClave).performClick();
        ((EditText) ((ViewGroup) latest().findViewById(R.id.custom_view_container)).getChildAt(0)).setText(EMAIL);
        confirm(latest());
        idleUntil(() -> shown().contains(EMAIL + " " + login.getString(R.string.reset_password)));

        // The next item switches to the collector side: it starts MainActivity and stores the user
        // type as false.
        shadowOf(login).clickMenuItem(R.id.itemNext);
        next(login, MainActivity.class);
        assertFalse(manager.getTypeUser());

        // Offered once enabled with saved credentials; a device without hardware turns it off.
        manager.setAdminEmail(EMAIL);
        manager.setAdminPassword("secreta1");
        manager.setAdminBiometric(true);
        ((ShadowBiometricManager) Shadow.extract(login.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // The email field is filled from the saved credentials; clicking the biometric button on a
        // device that can't authenticate clears the stored flag.
        LoginAdminActivity again = start(LoginAdminActivity.class, null);
        assertEquals(EMAIL, ((EditText) again.findViewById(R.id.editTextEmail)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.imageButtonBiometric).getVisibility());
        again.findViewById(R.id.imageButtonBiometric).performClick();
        assertFalse(manager.getAdminBiometric());

        // A newer published version blocks the login and opens the download link.
        again.getSharedPreferences("firebase_remote_config_published", Context.MODE_PRIVATE)
                .edit().putString("version_code", "89").commit();
        // A fresh login reads the version_code written above when it starts; confirming the update
        // dialog fires an ACTION_VIEW intent.
        LoginAdminActivity old = start(LoginAdminActivity.class, null);
        assertEquals(old.getString(R.string.msg_update_app), answer().getContentText());
        confirm(latest());
        assertEquals(Intent.ACTION_VIEW, shadowOf(old).getNextStartedActivity().getAction());
    }
}
