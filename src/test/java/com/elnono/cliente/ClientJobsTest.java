/*
 * Robolectric tests drive the collector's client screens against the in-process API server. Before
 * each test a collector session paid until 30 days ahead is opened, and clients are seeded
 * straight through the API. Activities are started one by one, and their results are passed back
 * by hand with receiveResult, as one screen opening another does not run the next. Assertions
 * check both the views and the server's store, which is read while holding its monitor. A small
 * contacts provider answers the contact picker, and a label-based helper presses buttons whose
 * onClick is set in the layout.
 */
package com.elnono.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.AppTestBase;
import com.elnono.R;
import com.elnono.cliente.editar.ActivityClienteEditar;
import com.elnono.cliente.listar.ActivityClienteListar;
import com.elnono.cliente.profile.ProfileActivity;
import com.elnono.cliente.registrar.ActivityClienteRegistrar;
import com.elnono.models.NewClient;
import com.elnono.system.AppUtils;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;

import apiserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Collector jobs C3-C5: the clients list, registering a client, the profile and its edit. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest extends AppTestBase {

    /**
     * Collector token taken after the session is opened; addClient uses it to seed clients.
     */
    private String token;

    @Before
    public void session() throws IOException {
        // A paid-until date 30 days from today, so the collector's session counts as active for
        // the whole test.
        collectorSession(LocalDate.now().plusDays(30));
        token = collectorToken();
    }

    /** C3: list with count toast, search, dial, map and print of what is shown. */
    @Test
    public void clientsListSearchCallMapPrint() throws Exception {
        // Two seeded clients. The query "lar" matches BETO LARA but not ANA RUIZ, so the search
        // leaves one row.
        addClient("ANA", "RUIZ", "3001112233", "0");
        addClient("BETO", "LARA", "3004445566", "0");
        ActivityClienteListar list = start(ActivityClienteListar.class, new Intent());
        // The count toast is only checked after both rows have loaded.
        idleUntil(() -> count(list, R.id.rvClientes) == 2);
        assertEquals("Clientes registrados 2", ShadowToast.getTextOfLatestToast());

        MenuItem search = menuItem(list, R.id.item_search);
        // The search item is selected first, as a tap would, before the query is typed into its
        // SearchView.
        list.onOptionsItemSelected(search);
        ((SearchView) search.getActionView()).setQuery("lar", false);
        assertEquals(1, count(list, R.id.rvClientes));
        View row = row(list, R.id.rvClientes, 0);
        assertEquals("BETO", text(row, R.id.tvRowClienteNombre));

        // Robolectric's package manager knows no dialer or maps app. A dialer with a DIAL/tel
        // filter and a maps activity are registered so the call and map intents have an activity
        // to resolve to.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dial");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(list.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(list.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        shadowOf(list.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        row.findViewById(R.id.ibRowClienteLlamar).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial URI is "tel:" followed by BETO's phone as seeded.
        assertEquals("tel:3004445566", call.getDataString());
        row.findViewById(R.id.ibRowClienteUbicar).performClick();
        // The map URI ends in "?q=" plus the address addClient built for BETO, "Calle BETO #
        // 4-56".
        assertEquals("0,0?q=Calle BETO # 4-56", shadowOf(list).getNextStartedActivity().getData().getSchemeSpecificPart());

        shadowOf(list).clickMenuItem(R.id.item_print);
        // AppUtils keeps the WebView it prints from in a static field, which is read here by
        // reflection.
        WebView printed = ReflectionHelpers.getStaticField(AppUtils.class, "printWebView");
        String html = shadowOf(printed).getLastLoadDataWithBaseURL().data;
        // Firing the page-load callbacks lets the print flow go on after the HTML is loaded. The
        // HTML itself was captured the line before.
        shadowOf(printed).performSuccessfulPageLoadClientCallbacks();
        // Only the rows still shown after the search are printed, so ANA is absent.
        assertTrue(html.contains("BETO") && !html.contains("ANA"));
    }

    /** C4: the form with pay days and a picked contact's phone registers the client; the list reloads. */
    @Test
    public void registerClientWithContactPhone() throws Exception {
        ActivityClienteListar list = start(ActivityClienteListar.class, new Intent());
        // Waiting for the empty-list toast ensures the first load has finished before the add item
        // is pressed.
        idleUntil(() -> "No hay datos".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(list).clickMenuItem(R.id.item_add);
        // The add intent is kept so the form's result can later be returned to the list under it.
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        ActivityClienteRegistrar form = start(ActivityClienteRegistrar.class, add.intent);
        ((EditText) form.findViewById(R.id.etNombreNuevoCliente)).setText("carla");
        ((EditText) form.findViewById(R.id.etApellidoNuevoCliente)).setText("soto");
        ((EditText) form.findViewById(R.id.etDireccionNuevoCliente)).setText("Calle 5");
        ((CheckBox) form.findViewById(R.id.checkBoxMartes)).setChecked(true);

        // Registers the Contacts provider below under the contacts authority, so the form's
        // contact queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(form, "Contactos");  // the first tap asks for the permission
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Reports the grant with request code 111, after which the form launches the contact
        // picker.
        form.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked contact's URI ends in 7. The provider answers 7 as its _ID, and the phone
        // query with "7" as its first argument gives "301555000" + "7" = "3015550007".
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("3015550007", ((EditText) form.findViewById(R.id.etTelefonoNuevoCliente)).getText().toString());

        click(form, "Guardar");
        // The dialog shown by the save is answered and confirmed before the form finishes.
        confirm(answer());
        assertTrue(form.isFinishing());
        synchronized (server.store()) {
            Store.Client c = server.store().clients.values().iterator().next();
            // The name and surname typed as "carla" and "soto" are stored in upper case.
            assertEquals("CARLA SOTO 3015550007", c.nombre + " " + c.apellido + " " + c.telefono);
            // Days are stored as one flag per weekday, Monday first, so Tuesday alone gives
            // "0100000".
            assertEquals("0100000", String.join("", c.days));
        }
        // Hands the form's result code back to the list with no data, which makes the list reload
        // and show the new client.
        shadowOf(list).receiveResult(add.intent, shadowOf(form).getResultCode(), null);
        idleUntil(() -> count(list, R.id.rvClientes) == 1);
    }

    /** C5: list row -> profile -> edit (pay days loaded, a field changed) -> saved; profile and list reload. */
    @Test
    public void profileEditReloadsProfileAndList() throws Exception {
        addClient("DORA", "PEREZ", "3007778899", "0");
        ActivityClienteListar list = start(ActivityClienteListar.class, new Intent());
        idleUntil(() -> count(list, R.id.rvClientes) == 1);
        row(list, R.id.rvClientes, 0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // 2113 is the request code the list uses when a row opens the profile.
        assertEquals(2113, open.requestCode);
        ProfileActivity profile = start(ProfileActivity.class, open.intent);
        idleUntil(() -> "DORA PEREZ".equals(text(profile, R.id.tvProfileNombre)));
        // The Monday and Friday flags set by addClient are shown as "Lunes, Viernes".
        assertEquals("Lunes, Viernes", text(profile, R.id.tvProfileDias));

        profile.findViewById(R.id.btnProfileEditar).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        ActivityClienteEditar editor = start(ActivityClienteEditar.class, edit.intent);
        CheckBox viernes = editor.findViewById(R.id.checkBoxEditarViernes);
        // Waits until the editor has loaded the saved pay days, Friday among them, before changing
        // any field.
        idleUntil(viernes::isChecked);
        ((EditText) editor.findViewById(R.id.etEditarDireccionCliente)).setText("Carrera 9");
        ((CheckBox) editor.findViewById(R.id.checkBoxEditarLunes)).setChecked(false);
        shadowOf(editor).clickMenuItem(R.id.menuItemGuardar);
        confirm(answer());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        synchronized (server.store()) {
            Store.Client c = server.store().clients.values().iterator().next();
            // Unchecking Monday from "1000100" leaves Friday alone, "0000100".
            assertEquals("Carrera 9 0000100", c.direccion + " " + String.join("", c.days));
        }

        // The result passes from editor to profile; the profile reloads, sets RESULT_OK, and that
        // result goes on to the list.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        idleUntil(() -> "Carrera 9".equals(text(profile, R.id.tvProfileDireccion)));
        assertEquals("Viernes", text(profile, R.id.tvProfileDias));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        shadowOf(list).receiveResult(open.intent, shadowOf(profile).getResultCode(), null);
        idleUntil(() -> "Carrera 9".equals(text(row(list, R.id.rvClientes, 0), R.id.tvRowClienteDireccion)));
    }

    /** Client form rules: an empty required field, no pay day, and the server's refusal (duplicate ID). */
    @Test
    public void clientFormRefusals() throws Exception {
        // Seeds a client with document "123". The form later saves another client with the same
        // document, which the server refuses.
        addClient("EVA", "MORA", "3000000001", "123");
        ActivityClienteRegistrar form = start(ActivityClienteRegistrar.class, new Intent());
        EditText nombre = form.findViewById(R.id.etNombreNuevoCliente);
        click(form, "Guardar");
        // A save with every field empty marks the name field with the complete_fields error.
        assertEquals(form.getString(R.string.complete_fields), nombre.getError().toString());

        nombre.setText("Fabio");
        ((EditText) form.findViewById(R.id.etApellidoNuevoCliente)).setText("Gil");
        ((EditText) form.findViewById(R.id.etDireccionNuevoCliente)).setText("Calle 1");
        ((EditText) form.findViewById(R.id.etTelefonoNuevoCliente)).setText("3000000002");
        ((EditText) form.findViewById(R.id.etDniCliente)).setText("123");
        click(form, "Guardar");
        // All text fields are filled but no weekday is checked, so the save stops with the pay-day
        // toast.
        assertEquals(form.getString(R.string.error_dia_recaudo), ShadowToast.getTextOfLatestToast());

        ((CheckBox) form.findViewById(R.id.checkBoxLunes)).setChecked(true);
        click(form, "Guardar");
        SweetAlertDialog refused = answer();
        // The server's refusal is shown in the dialog, the form stays open, and the store still
        // holds only EVA.
        assertEquals("Ya existe un cliente con el documento 123.", refused.getContentText());
        assertFalse(form.isFinishing());
        synchronized (server.store()) {
            assertEquals(1, server.store().clients.size());
        }
    }

    /** A 401 (token no longer valid) shows the expired-session notice and goes back to MainActivity. */
    @Test
    public void expiredSessionGoesBackToStart() throws Exception {
        // A collector token the server answers with 401, per the test's description.
        manager.setCollectorToken("rut_expired");
        ActivityClienteListar list = start(ActivityClienteListar.class, new Intent());
        // The shared helper checks the expired-session notice and that the app restarts only once.
        expiredSessionRestartsOnce(list);
    }

    // ---------------------------------------------------------------- helpers

    /** Registers a client collected on Mondays and Fridays, as the register screen would. */
    private void addClient(String nombre, String apellido, String telefono, String dni) throws IOException {
        NewClient c = new NewClient();
        c.nombre = nombre;
        c.apellido = apellido;
        // The address is built from the name, giving for example "Calle BETO # 4-56". The map test
        // checks this exact text.
        c.direccion = "Calle " + nombre + " # 4-56";
        c.telefono = telefono;
        c.apodo = "";
        c.dni = dni;
        // Monday and Friday set to "1" give the day flags "1000100".
        c.lunes = c.viernes = "1";
        c.martes = c.miercoles = c.jueves = c.sabado = c.domingo = "0";
        // Asserting the API status makes a failed seed stop the test at once.
        assertTrue(call(api.CLIENTE_INGRESAR(token, c)).isStatus());
    }

    /** Clicks the form button with this label (its onClick is set in the layout). */
    private static void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the label,
        // ignoring case. Only the Buttons among them are clicked, each one that matches.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof Button) v.performClick();
    }

    /** The contacts provider: contact 7 whose phone is 3015550007. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A query under the phone data URI returns the number column; any other URI returns
            // the contact _ID column.
            boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            MatrixCursor c = new MatrixCursor(new String[]{phones ? ContactsContract.CommonDataKinds.Phone.NUMBER
                    : ContactsContract.Contacts._ID});
            // Returns one row. A phone number is "301555000" followed by the first selection
            // argument, and an _ID is the URI's last segment, so contact URI .../7 gives "7".
            c.addRow(new Object[]{phones ? "301555000" + args[0] : uri.getLastPathSegment()});
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Write operations report no new row and no changed rows, and getType reports no type. The
         * contacts flow here only queries.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
