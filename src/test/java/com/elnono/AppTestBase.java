package com.elnono;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.api.ApiAdapter;
import com.elnono.api.ApiService;
import com.elnono.models.Login;
import com.elnono.models.LoginAdmin;
import com.elnono.system.SessionManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.Store;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Call;

/**
 * Base of the tests: the API replacement runs in-process on a free port and the app is pointed at
 * it as MainActivity does (IP_VALUE + ApiAdapter.clearAPI()), with the remote config defaults loaded.
 */
public abstract class AppTestBase {

    protected ApiServer server;
    protected ApiService api;
    protected SessionManager manager;

    @Before
    public void startServer() throws IOException {
        server = ApiServer.start(0);
        MainActivity.IP_VALUE = server.baseUrl();
        ApiAdapter.clearAPI();
        api = ApiAdapter.getApiService();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        manager = new SessionManager(RuntimeEnvironment.getApplication());
        // FileProvider caches the roots of the first test's data dirs; every test gets new ones.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs a call synchronously (setup through the same API the screens use). */
    protected static <T> T call(Call<T> call) throws IOException {
        return call.execute().body();
    }

    /** Registers an admin and signs it in with the token the auth stand-in gives; returns "Bearer ...". */
    protected String adminToken(String email) throws IOException {
        call(api.ADMIN_REGISTRAR("Ana", "Gómez", "3001234567", email));
        LoginAdmin login = call(api.LOGIN_ADMIN("firebase:" + email, "2026-1-1", email));
        return "Bearer " + login.getToken();
    }

    /**
     * A route of a new admin, activated by the owner until the given date (null: never paid),
     * with its collector signed in as Login_cobrador leaves the session. Returns the route user.
     */
    protected String collectorSession(LocalDate paidUntil) throws IOException {
        String admin = adminToken("admin" + System.nanoTime() + "@mail.example");
        call(api.ADMIN_REGISTRAR_RUTA(admin, "Centro", "León", "Guanajuato", "1234", "3000000000", "Pedro"));
        Store.Route route = server.store().routes.values().iterator().next();
        if (paidUntil != null) {
            String owner = adminToken(Store.OWNER);
            call(api.ADMIN_EDITAR_PAY(owner, route.id, paidUntil.toString()));
        }
        Login login = call(api.LOGIN(route.user, "1234", false, "hoy"));
        manager.setRouteId(login.getId());
        manager.setCollectorToken(login.getToken());
        manager.setCollectorUser(route.user);
        manager.setCollectorPassword("1234");
        manager.setRouteName(login.getNombre());
        manager.setRouteCity(login.getCiudad());
        return route.user;
    }

    /** Lets Retrofit's callbacks (posted to the main looper) run until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** The latest SweetAlertDialog once it is no longer a progress dialog (its message is in). */
    protected static SweetAlertDialog answer() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the confirm button of the dialog and lets the main looper run. */
    protected static void confirm(SweetAlertDialog dialog) {
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
