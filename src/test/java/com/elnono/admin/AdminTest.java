/*
 * Robolectric tests of the admin side, driving the screens against the local API server and
 * reading its Store under the store's lock to check their effects. Most tests seed the session
 * with signIn and a route with route, then reach the route menu through openMenu, as the home list
 * opens it. Results between screens are handed back by hand with receiveResult. The subscription
 * tests at the end also set JVM proxy and trust-store properties and may run a TLS proxy; the
 * @After method puts the properties back and closes that proxy.
 */
package com.elnono.admin;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.braintreepayments.cardform.view.CardForm;
import com.elnono.AppTestBase;
import com.elnono.api.ApiAdapter;
import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.admin.activity.*;
import com.elnono.admin.entrada_efectivo.editar.ActivityEfectivoEditar;
import com.elnono.admin.entrada_efectivo.historial.ActivityEfectivoHistorial;
import com.elnono.admin.entrada_efectivo.home.ActivityEfectivoHome;
import com.elnono.admin.entrada_efectivo.listar.ActivityEfectivoListar;
import com.elnono.admin.entrada_efectivo.registrar.ActivityEfectivoRegistrar;
import com.elnono.admin.home.HomeAdminActivity;
import com.elnono.admin.pay.*;
import com.elnono.admin.route.NuevaRutaActivity;
import com.elnono.configuracion.about.AboutActivity;
import com.elnono.home.ActivityHome;
import com.elnono.models.firebase.ModelLocalization;
import com.elnono.system.RemoteConfig;
import com.elnono.system.Token;
import com.elnono.theme.view.ThemeActivityAdmin;
import com.elnono.web_view.WebEpaycoActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import apiserver.Store;
import jrizani.jrspinner.JRSpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

/**
 * A2 home, A3 admin settings, A4 route menu, A5 cash entries, A6 paying the subscription, and the rules they
 * rest on, from the routes list as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminTest extends AppTestBase {

    private static final String ANA = "ana@mail.example";

    /** The admin session as LoginAdminActivity keeps it, with this route quota; returns the bearer. */
    private String signIn(String email, int quota) throws IOException {
        // adminToken gives a bearer for the email; the quota is written into the store under its
        // lock because the server thread reads the same objects.
        String bearer = adminToken(email);
        synchronized (server.store()) {
            server.store().adminByEmail(email).quota = quota;
        }
        // The manager keeps the token without its scheme: substring(7) drops 'Bearer ', which is
        // seven characters. The quota is also kept as text in the admin data.
        manager.setAdminToken(bearer.substring(7));
        manager.setAdminEmail(email);
        manager.setEditAdminStatus(true);
        manager.setDataAdmin("Ana", "Gómez", "" + quota, "3001234567", "2026-01-01", "1", email);
        return bearer;
    }

    private Store.Route route(String bearer) throws IOException {
        // Registers route 'Centro' with password 1234 through the API; that password is later read
        // back in the route editor and used for the collector login.
        call(api.ADMIN_REGISTRAR_RUTA(bearer, "Centro", "León", "Guanajuato", "1234", "3000000000", "Pedro"));
        synchronized (server.store()) {
            // The newest route is taken as the last one in the store's iteration order, read under
            // the lock.
            List<Store.Route> all = new ArrayList<>(server.store().routes.values());
            return all.get(all.size() - 1);
        }
    }

    /** The routes list with its first row clicked: the route menu as the app opens it. */
    private MenuRouteActivity openMenu() throws InterruptedException {
        HomeAdminActivity home = start(HomeAdminActivity.class, null);
        // The list must reach one row before its first row is clicked, so the signed-in admin must
        // see exactly one route.
        rows(home.findViewById(R.id.rvListaRutas), 1).getChildAt(0).performClick();
        return start(MenuRouteActivity.class, next(home, MenuRouteActivity.class));
    }

    /** Types into the EditText the latest dialog carries, then confirms. */
    private static void answerWith(String value) {
        ((EditText) ((ViewGroup) latest().findViewById(R.id.custom_view_container)).getChildAt(0)).setText(value);
        confirm(latest());
    }

    private static void search(Activity home, String query) {
        Toolbar bar = home.findViewById(R.id.action_bar);
        // Selecting the search item through onMenuItemSelected expands it as a tap would; setQuery
        // without submit then filters the route list.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, bar.getMenu().findItem(R.id.item_search));
        ((SearchView) bar.getMenu().findItem(R.id.item_search).getActionView()).setQuery(query, false);
    }

    private static void profileTab(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.itemProfile);
        // Idling the main looper lets the tab switch show the profile before its views are read.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void homeListsSearchesAndAddsRoutesThenShowsProfile() throws Exception {
        String id = route(signIn(ANA, 2)).id;
        // The owner pays this route up to 30 days ahead, so it shows 'Activo'; the route added
        // next has no payment and shows 'Inactivo'.
        call(api.ADMIN_EDITAR_PAY(adminToken(Store.OWNER), id, LocalDate.now().plusDays(30).toString()));
        HomeAdminActivity home = start(HomeAdminActivity.class, null);
        RecyclerView rv = rows(home.findViewById(R.id.rvListaRutas), 1);
        assertEquals("Centro", text(rv, 0, R.id.textViewRouteName));
        assertEquals("Activo", text(rv, 0, R.id.textViewRouteStatus));

        shadowOf(home).clickMenuItem(R.id.item_add);
        Intent add = next(home, NuevaRutaActivity.class);
        NuevaRutaActivity form = start(NuevaRutaActivity.class, add);
        type(form, R.id.EditTextNameRoute, "Norte", R.id.EditTextPhoneRoute, "3001112233", R.id.EditTextCollectorRoute, "Luis",
                R.id.EditTextRouteCity, "Celaya", R.id.EditTextRouteDepartment, "Gto", R.id.EditTextRoutePassword, "4321");
        // Saving finishes the form; its result is handed to the home by hand, and the list must
        // then hold both routes.
        shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
        idleUntil(form::isFinishing);
        shadowOf(home).receiveResult(add, shadowOf(form).getResultCode(), null);
        assertEquals("Inactivo", text(rows(rv, 2), 1, R.id.textViewRouteStatus));

        // Each pair is a query and the only route name it must leave; 'cela' can match only
        // Norte's city, Celaya.
        String[][] searches = {{"0000", "Norte"}, {"1111", "Centro"}, {"cela", "Norte"}};
        for (String[] s : searches) {
            search(home, s[0]);
            assertEquals(s[1], text(rows(rv, 1), 0, R.id.textViewRouteName));
        }
        // An empty query brings back both rows.
        search(home, "");
        rows(rv, 2);

        profileTab(home);
        assertEquals("Ana " + ANA, text(home, R.id.textViewName) + " " + text(home, R.id.textViewEmail));
        shadowOf(home).clickMenuItem(R.id.itemAbout);
        // The About screen is opened with admin_mode true.
        assertTrue(next(home, AboutActivity.class).getBooleanExtra("admin_mode", false));
        // Logging out asks first; after the confirm, the home ends and the stored admin name is
        // empty.
        shadowOf(home).clickMenuItem(R.id.itemSalir);
        confirm(latest());
        assertTrue(home.isFinishing());
        assertEquals("", manager.getDataConfigAdmin().getString("name_admin"));
    }

    @Test
    public void settingsEditDataThemeAndSecurity() throws Exception {
        signIn(ANA, 1);
        // An auth account for ANA exists before the security screen asks for a password reset.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(ANA, "secreta1");
        HomeAdminActivity home = start(HomeAdminActivity.class, null);
        profileTab(home);
        shadowOf(home).clickMenuItem(R.id.itemConfiguration);
        Intent toSettings = next(home, ConfigurationAdminActivity.class);
        ConfigurationAdminActivity settings = start(ConfigurationAdminActivity.class, toSettings);

        settings.findViewById(R.id.buttonConfiguration).performClick();
        Intent toEdit = next(settings, EditAdminActivity.class);
        EditAdminActivity edit = start(EditAdminActivity.class, toEdit);
        type(edit, R.id.EditTextAdminName, "Ana María", R.id.EditTextAdminPhone, "3009998877");
        shadowOf(edit).clickMenuItem(R.id.menuItemGuardar);
        confirm(answer());
        assertEquals("Ana María", server.store().adminByEmail(ANA).name);
        // Results flow back by hand, from editor to settings and from settings to home; the
        // profile then shows the new name and phone.
        shadowOf(settings).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        shadowOf(home).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
        assertEquals("Ana María 3009998877", text(home, R.id.textViewName) + " " + text(home, R.id.textViewPhone));

        ThemeActivityAdmin theme = open(settings, R.id.buttonTheme, ThemeActivityAdmin.class);
        // The theme list must show 20 rows; row 1 picks theme 1, which is stored both in the
        // manager and on the server, and ends the screen.
        rows(theme.findViewById(R.id.recyclerViewTheme), 20).getChildAt(1).performClick();
        idleUntil(theme::isFinishing);
        assertEquals(1, (int) manager.getAdminTheme());
        assertEquals(1, server.store().adminByEmail(ANA).theme);

        SecurityAdminActivity security = open(settings, R.id.buttonSecurity, SecurityAdminActivity.class);
        ((ShadowBiometricManager) Shadow.extract(security.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // With the shadow reporting usable biometrics, enabling asks once and sets the flag; the
        // password button then asks for a reset, reports the mail to ANA and turns biometric
        // sign-in off.
        security.findViewById(R.id.buttonAdminBiometric).performClick();
        confirm(latest());
        assertTrue(manager.getAdminBiometric());
        security.findViewById(R.id.buttonAdminPassword).performClick();
        confirm(latest());
        assertTrue(answer().getContentText().contains(ANA + " " + security.getString(R.string.reset_password)));
        assertFalse(manager.getAdminBiometric());
    }

    @Test
    public void routeFormChecksAndQuota() throws Exception {
        String bearer = signIn(ANA, 1);
        NuevaRutaActivity form = start(NuevaRutaActivity.class, null);
        type(form, R.id.EditTextNameRoute, "", R.id.EditTextPhoneRoute, "3001112233", R.id.EditTextCollectorRoute, "Luis",
                R.id.EditTextRouteCity, "Celaya", R.id.EditTextRouteDepartment, "Gto", R.id.EditTextRoutePassword, "12a4");
        // Three saves, each stopped by one check: the empty name, then '12a4' with a letter, then
        // '123' with too few digits. Each row gives the field and the error it must carry, and
        // each fix is typed only after its check.
        Object[][] checks = {{R.id.EditTextNameRoute, form.getString(R.string.complete_fields)},
                {R.id.EditTextRoutePassword, "La contraseña debe contener solo números"},
                {R.id.EditTextRoutePassword, "La contraseña debe contener 4 dígitos y solo números"}};
        String[] fixes = {"Norte", "123", "4321"};
        for (int i = 0; i < 3; i++) {
            shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
            assertEquals(checks[i][1], ((EditText) form.findViewById((int) checks[i][0])).getError().toString());
            type(form, i == 0 ? R.id.EditTextNameRoute : R.id.EditTextRoutePassword, fixes[i]);
        }
        // None of the refused saves reached the server.
        assertTrue(server.store().routes.isEmpty());

        // At the quota the list refuses to open the form, and the server refuses the route.
        route(bearer);
        HomeAdminActivity home = start(HomeAdminActivity.class, null);
        RecyclerView rv = rows(home.findViewById(R.id.rvListaRutas), 1);
        // The search empties the visible list, yet the add item is still refused, so the check
        // does not rest on the rows shown.
        search(home, "zzz");
        rows(rv, 0);
        shadowOf(home).clickMenuItem(R.id.item_add);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Llegaste al límite de rutas"));
        assertNull(shadowOf(home).getNextStartedActivity());
        // The form still open from above now holds valid fields with '4321'; saving reaches the
        // server, which refuses it at the quota, so the route count stays 1.
        shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
        assertTrue(answer().getContentText().startsWith("Llegaste al límite de rutas"));
        assertEquals(1, server.store().routes.size());
    }

    @Test
    public void expiredAdminSessionGoesBackToStart() throws Exception {
        signIn(ANA, 1);
        // A token the server never issued counts as expired: the home finishes, shows the toast
        // and starts MainActivity exactly once.
        manager.setAdminToken("adm_expired");
        HomeAdminActivity home = start(HomeAdminActivity.class, null);
        idleUntil(home::isFinishing);
        assertEquals(home.getString(R.string.expired_session), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void menuEditsRouteAndShowsStatisticsAndMovements() throws Exception {
        String bearer = signIn(ANA, 1);
        Store.Route r = route(bearer);
        // Signs in as the route's collector with its password 1234 to get a bearer for adding
        // expenses.
        String collector = "Bearer " + call(api.LOGIN(r.user, "1234", false, "hoy")).getToken();
        ZoneId zone = ZoneId.systemDefault();
        // A fixed clock in the store dates new entries; two of the three expenses are then moved
        // so that one falls on the clock's day, two in its week and all three in its month.
        synchronized (server.store()) {
            server.store().clock = Clock.fixed(LocalDateTime.of(2026, 5, 13, 12, 0).atZone(zone).toInstant(), zone);  // a Wednesday
        }
        for (String monto : new String[]{"100", "200", "1234567.89"}) call(api.GASTO_AGREGAR(collector, "Gasolina", monto));
        synchronized (server.store()) {
            List<Store.Entry> e = new ArrayList<>(server.store().expenses.values());
            e.get(1).at = LocalDateTime.of(2026, 5, 11, 9, 0);  // Monday of that week
            e.get(2).at = LocalDateTime.of(2026, 5, 2, 9, 0);   // that month
        }
        // The 500000 entered as cash for this route is the capital that the route information
        // shows.
        call(api.EFECTIVO_REGISTRAR(bearer, "Base", "500000", r.id));

        MenuRouteActivity menu = openMenu();
        // For an ordinary admin the activate and delete buttons stay hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.buttonActiveRoute).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.buttonDeleteRoute).getVisibility());
        menu.findViewById(R.id.buttonEditRoute).performClick();
        Intent toEdit = next(menu, EditRouteActivity.class);
        EditRouteActivity edit = start(EditRouteActivity.class, toEdit);
        assertEquals("1234", text(edit, R.id.EditTextRoutePass));
        type(edit, R.id.EditTextRouteName, "Centro Sur");
        shadowOf(edit).clickMenuItem(R.id.menuItemGuardar);
        confirm(answer());
        // r is the object the store holds, so the rename shows on it directly.
        assertEquals("Centro Sur", r.name);
        shadowOf(menu).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        assertTrue(text(menu, R.id.textViewNameRoute).contains("Centro Sur"));

        ActivityInfoRuta info = open(menu, R.id.buttonInformation, ActivityInfoRuta.class);
        // Waits for the figures to load; total expenses are 100 + 200 + 1,234,567.89 =
        // 1,234,867.89.
        idleUntil(() -> !text(info, R.id.tvInfoRutaCapital).isEmpty());
        assertEquals("500,000", text(info, R.id.tvInfoRutaCapital));
        assertEquals("1,234,867.89", text(info, R.id.tvInfoRutaGastosTotal));

        MovementActivity moves = open(menu, R.id.buttonMovement, MovementActivity.class);
        // Count and total per period. The day holds only the 100; the week adds the Monday 200,
        // for 300; the month adds the earlier entry, 300 + 1,234,567.89 = 1,234,867.89.
        String[][] expected = {{"1", "100"}, {"2", "300"}, {"3", "1,234,867.89"}};
        int[] period = {R.id.radioButtonDay, R.id.radioButtonWeek, R.id.radioButtonMonth};
        for (int i = 0; i < 3; i++) {
            moves.findViewById(period[i]).performClick();
            String[] want = expected[i];
            // The lambda needs an effectively final local, hence the copy into want.
            idleUntil(() -> text(moves, R.id.textViewGastosCantidad).equals(want[0]));
            assertEquals(want[1], text(moves, R.id.textViewTotalGastos));
        }
    }

    @Test
    public void collectorModuleIsRefusedForAnUnpaidRoute() throws Exception {
        route(signIn(ANA, 1));
        MenuRouteActivity menu = openMenu();
        // The route has never been paid, so the collector module is refused with the recharge
        // message; confirming leads to the pay screen and no collector user is stored.
        menu.findViewById(R.id.buttonModuleCobra).performClick();
        SweetAlertDialog refused = answer();
        assertEquals(RemoteConfig.getMsgRecharge(), refused.getContentText());
        confirm(refused);
        next(menu, HomePayActivity.class);
        assertEquals("", manager.getCollectorUser());
    }

    @Test
    public void permissionsAndDevices() throws Exception {
        Store.Route r = route(signIn(ANA, 1));
        // Two devices are written under location/ and the route's user in the realtime database
        // before the menu opens.
        DatabaseReference devices = FirebaseDatabase.getInstance().getReference("location").child(r.user);
        devices.child("dev1").setValue(new ModelLocalization(1, "dev1", "Moto G", 4.6, -74.1, "2026-01-01 08:00"));
        devices.child("dev2").setValue(new ModelLocalization(1, "dev2", "Galaxy", 4.7, -74.2, "2026-01-02 08:00"));
        MenuRouteActivity menu = openMenu();

        RoutePermissionActivity perms = open(menu, R.id.buttonPermissions, RoutePermissionActivity.class);
        // Waits until the loaded permissions check 'client yes', then turns two of them to 'no'
        // and saves; the store's permission values must then read as the list below, in order.
        idleUntil(() -> perms.<RadioButton>findViewById(R.id.radioButtonClientYes).isChecked());
        perms.findViewById(R.id.radioButtonClientNot).performClick();
        perms.findViewById(R.id.radioButtonEnterExpenseNot).performClick();
        shadowOf(perms).clickMenuItem(R.id.menuItemGuardar);
        confirm(answer());
        assertTrue(perms.isFinishing());
        synchronized (server.store()) {
            assertEquals("[0, 1, 1, 0, 0, 1, 1, 1, 1]", r.perms.values().toString());
        }

        // Registers a maps activity with the shadow package manager before the device list is
        // opened.
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        // Pass one shows both devices and deletes the last row, and pass two must show only the
        // one left. In each pass row 0 is Moto G, and clicking it opens a geo URI with its
        // latitude, longitude and name.
        for (int shown = 2; shown > 0; shown--) {
            menu.findViewById(R.id.buttonViewLocalization).performClick();
            idleUntil(() -> latest().findViewById(R.id.recyclerViewDevice) != null);
            RecyclerView list = rows(latest().findViewById(R.id.recyclerViewDevice), shown);
            assertEquals("Moto G", text(list, 0, R.id.tvRowDeviceNombre));
            list.getChildAt(0).performClick();
            assertEquals("geo:0,0?q=4.6,-74.1(Moto G)", shadowOf(menu).getNextStartedActivity().getDataString());
            list.getChildAt(shown - 1).findViewById(R.id.imageViewDeleteDevice).performClick();
        }

        server.stop();  // the permissions can't load: saving then sends nothing
        RoutePermissionActivity offline = open(menu, R.id.buttonPermissions, RoutePermissionActivity.class);
        SweetAlertDialog failed = answer();
        assertEquals(offline.getString(R.string.connction_error), failed.getContentText());
        confirm(failed);
        // With no permissions loaded, the save stops locally with a toast asking to reload them.
        shadowOf(offline).clickMenuItem(R.id.menuItemGuardar);
        assertEquals("Por favor, vuelve a cargar los permisos.", ShadowToast.getTextOfLatestToast());
        assertSame(failed, latest());  // no request was started
    }

    @Test
    public void ownerToolsAndTesterDeletesRoute() throws Exception {
        Store.Route r = route(adminToken(ANA));
        r.created = LocalDate.now().minusDays(3);  // never paid: paid up to the day it was created
        // A second admin, whose id later becomes the admin of ANA's route.
        adminToken("luis@mail.example");
        String luis = server.store().adminByEmail("luis@mail.example").id;
        // The owner signs in, and ANA's route is the single row openMenu clicks.
        signIn(Store.OWNER, 1);
        MenuRouteActivity menu = openMenu();
        menu.findViewById(R.id.buttonModuleCobra).performClick();  // the owner enters an unpaid route after a reminder
        assertEquals("No olvides recargar tu cuenta.", answer().getContentText());
        // Cancel on the reminder still enters the collector module, ActivityHome.
        latest().getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        next(menu, ActivityHome.class);

        // Activating takes a date from the picker and, once confirmed, sets the route's payUntil
        // to it.
        menu.findViewById(R.id.buttonActiveRoute).performClick();
        pickDate(LocalDate.of(2030, 1, 31));
        confirm(answer());
        assertEquals(LocalDate.of(2030, 1, 31), r.payUntil);

        // The quota dialog takes a number; ANA's quota becomes 3.
        menu.findViewById(R.id.buttonCantRoutes).performClick();
        answerWith("3");
        confirm(answer());
        assertEquals(3, server.store().adminByEmail(ANA).quota);

        // Changing the admin takes the new admin's id; the menu ends with RESULT_OK and the
        // route's adminId is Luis's.
        menu.findViewById(R.id.buttonChangeAdmin).performClick();
        answerWith(luis);
        confirm(answer());
        assertEquals(RESULT_OK, shadowOf(menu).getResultCode());
        assertEquals(luis, r.adminId);

        // The tester sees just its new route; activate stays hidden, and delete removes only that
        // route, not ANA's.
        Store.Route own = route(signIn(Store.TESTER, 1));
        MenuRouteActivity tester = openMenu();
        assertEquals(View.GONE, tester.findViewById(R.id.buttonActiveRoute).getVisibility());
        tester.findViewById(R.id.buttonDeleteRoute).performClick();
        confirm(answer());
        assertTrue(tester.isFinishing());
        assertFalse(server.store().routes.containsKey(own.id));
        assertTrue(server.store().routes.containsKey(r.id));
    }

    @Test
    public void cashEntriesRegisterListEditHistoryDelete() throws Exception {
        String bearer = signIn(ANA, 1);
        Store.Route r = route(bearer);
        ActivityEfectivoHome cash = open(openMenu(), R.id.buttonCashEntry, ActivityEfectivoHome.class);
        ActivityEfectivoRegistrar add = open(cash, R.id.btnEfectivoRegistrar, ActivityEfectivoRegistrar.class);
        // A zero amount is refused with complete_fields on the amount field.
        type(add, R.id.etEntradaEfectivoMonto, "0");
        shadowOf(add).clickMenuItem(R.id.menuItemGuardar);
        assertEquals(add.getString(R.string.complete_fields), ((EditText) add.findViewById(R.id.etEntradaEfectivoMonto)).getError());
        // 123456.78 appears in the list as 123,456.78.
        type(add, R.id.etEntradaEfectivoMonto, "123456.78", R.id.etEntradaEfectivoConcept, "Base");
        shadowOf(add).clickMenuItem(R.id.menuItemGuardar);
        confirm(answer());
        assertTrue(add.isFinishing());

        ActivityEfectivoListar list = open(cash, R.id.btnEfectivoRegistrado, ActivityEfectivoListar.class);
        RecyclerView rv = rows(list.findViewById(R.id.rvEfectivoDia), 1);
        assertEquals("123,456.78", text(rv, 0, R.id.tvRowEfectivoMonto));
        rv.getChildAt(0).performClick();
        ActivityEfectivoEditar edit = start(ActivityEfectivoEditar.class, next(list, ActivityEfectivoEditar.class));
        assertEquals("Base", text(edit, R.id.etEfectivoEditarConcept));
        // Editing asks and reports in two dialogs and ends with RESULT_OK.
        type(edit, R.id.etEfectivoEditarMonto, "1000000.01");
        shadowOf(edit).clickMenuItem(R.id.menuItemAceptar);
        confirm(latest());
        confirm(answer());
        assertEquals(RESULT_OK, shadowOf(edit).getResultCode());

        ActivityEfectivoHistorial history = open(cash, R.id.btnEfectivoHistorial, ActivityEfectivoHistorial.class);
        // The history row's edit button opens the editor; the total above covers the one entry,
        // $1,000,000.01.
        rows(history.findViewById(R.id.rvEfectivoHistorial), 1).getChildAt(0).findViewById(R.id.ibRowEfectivoHidEdictar).performClick();
        assertEquals("$1,000,000.01", text(history, R.id.textViewTotalEfectivo));
        ActivityEfectivoEditar delete = start(ActivityEfectivoEditar.class, next(history, ActivityEfectivoEditar.class));
        // Deleting empties the store's cash entries.
        shadowOf(delete).clickMenuItem(R.id.menuItemEliminar);
        confirm(latest());
        confirm(answer());
        assertTrue(delete.isFinishing());
        assertTrue(server.store().cash.isEmpty());

        // A one-row window reuses the rows: an entry with a concept shows it after one without.
        for (int i = 0; i < 6; i++) call(api.EFECTIVO_REGISTRAR(bearer, i % 2 == 0 ? "" : "Base " + i, "10", r.id));
        ActivityEfectivoListar again = open(cash, R.id.btnEfectivoRegistrado, ActivityEfectivoListar.class);
        RecyclerView window = rows(again.findViewById(R.id.rvEfectivoDia), 6);
        // h is one row's height, the gap between the tops of rows 0 and 1.
        int h = window.getChildAt(1).getTop() - window.getChildAt(0).getTop();
        // Each pass lays the list out h tall at the scrolled position, so only row i is bound and
        // views are recycled between passes; the width is fixed at 1080.
        for (int i = 0; i < 6; i++) {
            window.scrollToPosition(i);
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, h);
            View row = window.getLayoutManager().findViewByPosition(i);
            boolean named = i % 2 == 1;  // "Base 1", "Base 3", "Base 5"
            // Both the concept and its title must follow the entry, so a row reused from a named
            // entry must hide them again.
            assertEquals(named, row.findViewById(R.id.tvRowEfectivoConcept).getVisibility() == View.VISIBLE);
            assertEquals(named, row.findViewById(R.id.textViewTitleConcept).getVisibility() == View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------- A6 paying the subscription

    private final Map<String, String> saved = new HashMap<>();
    private ServerSocket proxy;

    /**
     * Records a property's value before its first change, then sets the new value.
     */
    private void property(String key, String value) {
        saved.putIfAbsent(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    @After
    public void restoreProperties() throws Exception {
        // Puts back each recorded value and clears properties that were unset before; closing the
        // proxy socket makes its accept loop throw and end.
        saved.forEach((k, v) -> {
            if (v == null) System.clearProperty(k);
            else System.setProperty(k, v);
        });
        if (proxy != null) proxy.close();
    }

    /**
     * A Runnable that may throw checked exceptions.
     */
    private interface Io {
        void run() throws Exception;
    }

    /**
     * Runs body on a daemon thread so it cannot keep the JVM alive; any exception, such as one
     * from a closed socket, just ends the thread.
     */
    private static void daemon(Io body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception ignored) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Copies in to out in chunks of up to 8192 bytes, flushing after each write, until read
     * reports end of stream.
     */
    private static void pipe(InputStream in, OutputStream out) throws Exception {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; out.flush()) out.write(buf, 0, n);
    }

    /** ePayco's https bank list: a proxy that ends TLS as secure.payco.co and passes the bytes to the API replacement. */
    private void httpsProxy() throws Exception {
        // One PKCS12 file holds the key the proxy presents and also serves below as the client
        // trust store, so the client accepts that certificate.
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(getClass().getResourceAsStream("/payco.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes a free port on loopback, with a backlog of 50.
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            // Accepts clients until the socket is closed; each one gets its own daemon thread.
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> {
                    InputStream in = client.getInputStream();
                    // Counts matched bytes of the CR LF CR LF that ends the CONNECT request: even
                    // positions expect CR and odd ones LF, and a mismatch restarts at 1 if the
                    // byte is CR, else at 0. For a header ending in 't' then CR LF CR LF, end goes
                    // 0, 1, 2, 3, 4 over the last four bytes.
                    for (int end = 0, b; end < 4; end = b == "\r\n".charAt(end % 2) ? end + 1 : b == '\r' ? 1 : 0) {
                        if ((b = in.read()) < 0) return;  // reads the request up to its blank line
                    }
                    // After the 200 reply the same socket becomes server-side TLS under the host
                    // name the app asks for; autoClose true lets closing ssl close the client
                    // socket too.
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, "secure.payco.co", 443, true);
                    ssl.setUseClientMode(false);
                    // Each tunnel opens its own connection to the API server: a daemon copies
                    // replies back while this thread copies requests, until either side closes.
                    Socket api = new Socket(InetAddress.getLoopbackAddress(), server.port());
                    daemon(() -> pipe(api.getInputStream(), ssl.getOutputStream()));
                    pipe(ssl.getInputStream(), api.getOutputStream());
                });
            }
        });
        // The app's HTTPS requests now go through the proxy, and its trust store is the same
        // PKCS12 file, so the handshake above succeeds.
        property("https.proxyHost", "127.0.0.1");
        property("https.proxyPort", "" + proxy.getLocalPort());
        property("javax.net.ssl.trustStore", Paths.get(getClass().getResource("/payco.p12").toURI()).toString());
        property("javax.net.ssl.trustStorePassword", "changeit");
        property("javax.net.ssl.trustStoreType", "PKCS12");
        ApiAdapter.clearAPI();  // the next client takes the trust store
    }

    /** Route menu → pay → card or PSE → personal data: the payment screen as it is started. */
    private <T extends Activity> T payScreen(int payButton, Class<T> type) throws Exception {
        // Plain HTTP requests of the app go to the API server's port as their proxy.
        property("http.proxyHost", "127.0.0.1");  // ip-api.com's /json answered by the API replacement
        property("http.proxyPort", "" + server.port());
        HomePayActivity pay = open(openMenu(), R.id.buttonPay, HomePayActivity.class);
        EpaycoPersonalActivity personal = open(pay, payButton, EpaycoPersonalActivity.class);
        idleUntil(() -> !latest().isShowing());  // price, then the public IP
        assertEquals("30,000 USD", text(personal, R.id.etPayMontoPagar));
        type(personal, R.id.etPayDniNumero, "1020304050", R.id.etPayCity, "Bogotá", R.id.etPayAddress, "Calle 1 # 2-3");
        personal.findViewById(R.id.buttonPayNext).performClick();
        // The next screen receives the IP from the proxied lookup and the admin name from the
        // stored data.
        Intent i = next(personal, type);
        assertEquals("127.0.0.1 Ana", i.getStringExtra("ip") + " " + i.getStringExtra("name_admin"));
        return start(type, i);
    }

    @Test
    public void linkBankAndCardPaymentsLeaveTheRouteUnpaid() throws Exception {
        Store.Route r = route(signIn(ANA, 1));
        HomePayActivity pay = start(HomePayActivity.class, null);
        // The Mexico button shows a dialog whose title holds RemoteConfig.bancomeerCard().
        pay.findViewById(R.id.btnAdminPayMexico).performClick();
        assertTrue(latest().getTitleText().contains(RemoteConfig.bancomeerCard()));
        // Confirming the link dialog starts a chooser that wraps a view intent on the configured
        // payment link.
        pay.findViewById(R.id.btnAdminPayLinkEpayco).performClick();
        confirm(latest());
        Intent chooser = shadowOf(pay).getNextStartedActivity();
        assertEquals(RemoteConfig.epaycoLink(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        EpaycoPayCardActivity card = payScreen(R.id.btnAdminPayCard, EpaycoPayCardActivity.class);
        CardForm form = card.findViewById(R.id.card_form);
        // Card number, expiry and CVV are typed into the CardForm; the server declines the charge
        // and the route keeps no payUntil.
        form.getCardEditText().setText("4111111111111111");
        form.getExpirationDateEditText().setText("1230");
        form.getCvvEditText().setText("123");
        card.findViewById(R.id.payButtonEpayco).performClick();
        assertEquals("Transacción rechazada: el pago no fue aprobado.", answer().getContentText());
        assertNull(r.payUntil);
    }

    @Test
    public void psePaymentShowsItsStateAndLeavesTheRouteUnpaid() throws Exception {
        Store.Route r = route(signIn(ANA, 1));
        // The bank list is fetched over HTTPS, so the TLS proxy is set up before the screen opens.
        httpsProxy();
        EpaycoPayPseActivity pse = payScreen(R.id.btnAdminPayPse, EpaycoPayPseActivity.class);
        idleUntil(() -> !latest().isShowing());  // the bank list
        JRSpinner banks = pse.findViewById(R.id.spinnerBanks);
        // Index 2 of the server's list is 'BANCO DOS'.
        banks.select(2);
        assertEquals("BANCO DOS", banks.getText().toString());
        // Sending asks for a confirm, then opens the bank page in WebEpaycoActivity at a URL under
        // the server's pse/ path.
        pse.findViewById(R.id.buttonPseSend).performClick();
        confirm(answer());
        Intent toBank = next(pse, WebEpaycoActivity.class);
        assertTrue(toBank.getStringExtra("url_driver").startsWith(server.baseUrl() + "pse/"));

        WebEpaycoActivity web = start(WebEpaycoActivity.class, toBank);
        // Going back from the web page hands its result to the PSE screen by hand; the PSE screen
        // then shows the transaction as pending and ends with RESULT_CANCELED.
        web.onBackPressed();
        shadowOf(pse).receiveResult(toBank, shadowOf(web).getResultCode(), null);
        SweetAlertDialog state = answer();
        assertEquals("Transacción pendiente: el pago no fue aprobado.", state.getContentText());
        confirm(state);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pse).getResultCode());
        assertNull(r.payUntil);
    }
}
