package com.elnono;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.api.ApiAdapter;
import com.elnono.api.ApiService;
import com.elnono.models.Login;
import com.elnono.models.LoginAdmin;
import com.elnono.models.NewClient;
import com.elnono.system.AdapterControl;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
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
                && latest().getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        return latest();
    }

    /** Presses the confirm button of the dialog and lets the main looper run. */
    protected static void confirm(SweetAlertDialog dialog) {
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The screen's expired-session message; accepting it finishes the screen and starts MainActivity, once. */
    protected static void expiredSessionRestartsOnce(Activity screen) throws InterruptedException {
        SweetAlertDialog expired = answer();
        assertEquals(screen.getString(R.string.expired_session), expired.getContentText());
        confirm(expired);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The collector token of the session, as the screens send it ("Bearer ..."). */
    protected static String collectorToken() {
        return Token.getTokenCollector(RuntimeEnvironment.getApplication());
    }

    /** Registers a client collected every day (Pérez, Calle 5) with the collector token; returns its id. */
    protected String client(String nombre) throws IOException {
        NewClient c = new NewClient();
        c.nombre = nombre;
        c.apellido = "Pérez";
        c.apodo = "";
        c.direccion = "Calle 5";
        c.telefono = "3001112233";
        c.dni = "0";
        c.lunes = c.martes = c.miercoles = c.jueves = c.viernes = c.sabado = c.domingo = "1";
        assertTrue(call(api.CLIENTE_INGRESAR(collectorToken(), c)).isStatus());
        synchronized (server.store()) {
            return Store.where(server.store().clients, x -> x.nombre.equals(nombre)).get(0).id;
        }
    }

    /** Registers a daily credit of the client with the collector token, as the new-credit screen sends it; returns its id. */
    protected String credit(String clientId, int monto, int tiempo, int porcentaje, LocalDate fecha, int inicial)
            throws IOException {
        assertTrue(call(api.CREDITO_REGISTRAR(collectorToken(), clientId, String.valueOf(monto), String.valueOf(tiempo),
                String.valueOf(porcentaje), fecha.toString(), "", String.valueOf(inicial), 0)).isStatus());
        synchronized (server.store()) {
            List<Store.Credit> credits = Store.where(server.store().credits, k -> k.clientId.equals(clientId));
            return credits.get(credits.size() - 1).id;
        }
    }

    /** The latest dialog, as a SweetAlertDialog. */
    protected static SweetAlertDialog latest() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the activity to start another one, checks its class and returns its intent. */
    protected static Intent next(Activity from, Class<?> expected) throws InterruptedException {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks the button of the activity and starts the screen of the expected class it opens. */
    protected static <T extends Activity> T open(Activity from, int button, Class<T> type) throws InterruptedException {
        from.findViewById(button).performClick();
        return start(type, next(from, type));
    }

    /** Clicks the view with the id and returns the intent of the activity it started (null: none). */
    protected static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The view with the id in an Activity, a Dialog or a View. */
    private static <T extends View> T find(Object parent, int id) {
        return parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof View ? ((View) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
    }

    /** The text of the TextView with the id in an Activity, a Dialog or a View. */
    protected static String text(Object parent, int id) {
        return ((TextView) find(parent, id)).getText().toString();
    }

    /** The text of the TextView with the id in the list's child at that index. */
    protected static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Types each value into the EditText with the id before it, in an Activity, a Dialog or a View. */
    protected static void type(Object parent, Object... idValue) {
        for (int i = 0; i < idValue.length; i += 2) ((EditText) find(parent, (int) idValue[i])).setText((String) idValue[i + 1]);
    }

    /** The first view of the type in the tree below v (v included), else null. */
    protected static <T extends View> T findFirst(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = findFirst(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The options menu the activity creates, and in it the item with the id. */
    protected static MenuItem menuItem(Activity a, int id) {
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    /** Measures and lays the list out on a 1080x4000 screen. */
    private static void layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    /** The item count of the adapter of the list with the id (-1: no adapter yet). */
    protected static int count(Activity a, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(listId)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** Lays the list out and returns how many rows it shows. */
    protected static int rows(RecyclerView rv) {
        layOut(rv);
        return rv.getChildCount();
    }

    /** Waits for the list's data adapter (not AdapterControl) to hold count items, then lays the list out. */
    protected static RecyclerView rows(RecyclerView rv, int count) throws InterruptedException {
        idleUntil(() -> rv.getAdapter() != null && !(rv.getAdapter() instanceof AdapterControl) && rv.getAdapter().getItemCount() == count);
        layOut(rv);
        return rv;
    }

    /** Lays the list with the id out and returns the view of the row at that adapter position. */
    protected static View row(Activity a, int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        layOut(rv);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Sets the date of the DatePickerDialog on show, presses its positive button and lets the main looper run. */
    protected static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
