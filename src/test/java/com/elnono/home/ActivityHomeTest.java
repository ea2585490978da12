/*
 * Tests the collector's home screen: where each card leads, how a permission changed on the server
 * reaches the expense menu after a restart, where location updates are written in the realtime
 * database, and what the exit item clears. Each test starts with a collector session valid thirty
 * days ahead, and its user id names the location path. Stored locations are read back through
 * read, which idles the main looper so that the single-value callback has run before it returns.
 */
package com.elnono.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.elnono.AppTestBase;
import com.elnono.R;
import com.elnono.abono.home.ActivityAbonoHome;
import com.elnono.cliente.listar.ActivityClienteListar;
import com.elnono.configuracion.home.ActivityConfigurarHome;
import com.elnono.credito.home.ActivityCreditoHome;
import com.elnono.cuadre_recaudador.home.ActivityConsultasHome;
import com.elnono.gastos.home.ActivityGastoHome;
import com.elnono.system.Token;
import com.elnono.utilidades.ActivityUtilidadesHome;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** C2: the collector's home. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Collector user from collectorSession; location fixes are written under
     * location/<user>/<device id>.
     */
    private String user;

    @Before
    public void session() throws Exception {
        user = collectorSession(LocalDate.now().plusDays(30));
    }

    @Test
    public void sevenCardsOpenTheirModules() throws Exception {
        Activity home = start(ActivityHome.class, null);
        // cards and screens are paired by index, and getNextStartedActivity hands out each started
        // intent once, so every click is checked against its own screen.
        int[] cards = {R.id.cardViewHomeClientes, R.id.cardViewHomeCreditos, R.id.cardViewHomeAbonos, R.id.cardViewHomeGastos,
                R.id.cardViewHomeConsultas, R.id.cardViewHomeUtilidades, R.id.cardViewHomeConfigurar};
        Class<?>[] screens = {ActivityClienteListar.class, ActivityCreditoHome.class, ActivityAbonoHome.class, ActivityGastoHome.class,
                ActivityConsultasHome.class, ActivityUtilidadesHome.class, ActivityConfigurarHome.class};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void permissionZeroAfterRestartHidesTheExpenseButton() throws Exception {
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        // Waits until the home screen holds the route's permissions, so the later change to "0" is
        // an observable transition.
        idleUntil(() -> manager.getPermissionEnterExpense().equals("1"));

        String admin; // the route's admin takes "enter expense" away, as RoutePermissionActivity does
        synchronized (server.store()) {
            admin = server.store().admins.get(server.store().routes.get(manager.getRouteId()).adminId).email;
        }
        // Only the fifth flag is sent as "0"; every other flag stays "1".
        call(api.ROUTE_UPDATE_PERMISSION(adminToken(admin), manager.getRouteId(), "1", "1", "1", "1", "0", "1", "1", "1", "1"));
        // Taking the activity through stop, restart and resume makes it load the permissions
        // again; the wait below confirms the new value arrived.
        controller.pause().stop().restart().start().resume();
        idleUntil(() -> manager.getPermissionEnterExpense().equals("0"));
        controller.get().findViewById(R.id.cardViewHomeGastos).performClick();
        Intent gastos = shadowOf(controller.get()).getNextStartedActivity();
        Activity screen = start(ActivityGastoHome.class, gastos);
        // With the permission removed, the register button is gone while the list of registered
        // expenses stays reachable.
        assertEquals(View.GONE, screen.findViewById(R.id.btnGastoRegistrar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnGastoRegistrados).getVisibility());
    }

    @Test
    public void locationUpdatesAreWrittenUnderTheCollectorAndDevice() throws Exception {
        // Location permission and ANDROID_ID are set before setup, because the device id becomes
        // the last part of the written path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        idleUntil(() -> manager.getPermissionLocation().equals("1"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.12);
        fix.setLongitude(-101.68);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The write lands later, so the test polls the path until something is stored.
        idleUntil(() -> read("location/" + user + "/dev42") != null);
        Map<?, ?> written = (Map<?, ?>) read("location/" + user + "/dev42");
        assertEquals(21.12, ((Number) written.get("deviceLatitude")).doubleValue(), 1e-9);
        assertEquals(-101.68, ((Number) written.get("deviceLongitude")).doubleValue(), 1e-9);

        // the exit item closes the screen and its updates with it
        shadowOf(controller.get()).clickMenuItem(R.id.itemHomeSalir);
        confirm(latest());
        // The exit is confirmed and the activity is taken through destroy before the next fix is
        // simulated.
        controller.pause().stop().destroy();
        // The second fix is two minutes later in both wall time (120,000 ms) and elapsed time
        // (120,000,000,000 ns), so it is newer by either measure; the stored latitude staying
        // 21.12 shows it was not written.
        Location later = new Location(fix);
        later.setLatitude(22.5);
        later.setTime(fix.getTime() + 120_000);
        later.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 120_000_000_000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(later);
        assertEquals(21.12, ((Number) ((Map<?, ?>) read("location/" + user + "/dev42")).get("deviceLatitude")).doubleValue(), 1e-9);
    }

    @Test
    public void exitClearsTheCollectorToken() throws Exception {
        Activity home = start(ActivityHome.class, null);
        shadowOf(home).clickMenuItem(R.id.itemHomeSalir);
        confirm(latest());
        // After exit only the "Bearer " prefix remains, so the stored token itself is empty.
        assertEquals("Bearer ", Token.getTokenCollector(home));
        assertTrue(home.isFinishing());
    }

    /** What the database stand-in holds at the path (its single-value read answers on the main looper). */
    private static Object read(String path) {
        // A one-element array lets the anonymous listener hand the value out, since a local it
        // captures must be effectively final.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // Runs the queued callback before returning; if onDataChange never ran, as on
        // cancellation, the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }
}
