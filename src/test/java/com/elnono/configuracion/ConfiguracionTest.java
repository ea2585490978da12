/*
 * Robolectric tests of the collector's settings screens that run against the test server's store.
 * Each test begins with a collector session and the settings home screen. It clicks through the
 * settings UI, then checks the local preference manager and the route record kept by the server.
 * Store reads go through route(), which locks the store. fill and item locate and drive the
 * screen's views.
 */
package com.elnono.configuracion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.AppTestBase;
import com.elnono.R;
import com.elnono.configuracion.about.AboutActivity;
import com.elnono.configuracion.home.ActivityConfigurarHome;
import com.elnono.configuracion.nombre.ActivityConfigurarNombre;
import com.elnono.configuracion.password.ActivityConfigurarPass;
import com.elnono.theme.view.ThemeActivity;

import java.time.LocalDate;
import java.util.ArrayList;

import apiserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

/** C20, C21: the collector's settings. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest extends AppTestBase {

    /**
     * The order matches the texts given to fill: current key, new key, repeated new key.
     */
    private static final int[] KEYS = {R.id.etConfiClaveActual, R.id.etConfiClaveNueva, R.id.etConfiRepitaClave};
    private Activity settings;
    private String user;

    @Before
    public void settings() throws Exception {
        // The user name returned by the session is kept for the later LOGIN calls, which check
        // which key the server accepts.
        user = collectorSession(LocalDate.now().plusDays(30));
        settings = start(ActivityConfigurarHome.class, null);
    }

    /**
     * Synchronizes on the store object itself, as every other store read in these tests does, so
     * the value is not read while the server is writing it.
     */
    private Store.Route route() {
        synchronized (server.store()) {
            return server.store().routes.get(manager.getRouteId());
        }
    }

    /** Types the texts into the fields with the ids, in order. */
    private static void fill(Activity a, int[] ids, String... texts) {
        // texts must hold at least ids.length entries. Fewer throw ArrayIndexOutOfBoundsException,
        // and extra entries are ignored.
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(texts[i]);
    }

    @Test
    public void biometricAndPrinterToggle() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(settings.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // Each pass clicks both toggles once. The first pass expects on and the second off, so
        // both settings must start off, and a second click must switch them back.
        for (boolean on : new boolean[]{true, false}) {
            settings.findViewById(R.id.btnCollectorBiometric).performClick();
            // Only the biometric toggle asks for a confirmation dialog. The printer toggle is
            // checked right after its click, with no dialog.
            confirm(latest());
            assertEquals(on, manager.getCollectorBiometric());
            settings.findViewById(R.id.btnImpresora).performClick();
            assertEquals(on, manager.getTypePrint());
        }
    }

    @Test
    public void pickedThemeIsRegisteredStoredAndTakenByScreens() throws Exception {
        Activity themes = open(settings, R.id.btnActualizarTheme, ThemeActivity.class);
        RecyclerView rv = themes.findViewById(R.id.recyclerViewTheme);
        // Without an explicit measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition(3) would return null. The 1080x1920 size gives enough
        // room for row 3 to be laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The local theme index changes after the click is handled, so the test waits for it
        // before it checks that the server route also holds 3.
        idleUntil(() -> manager.getRouteTheme() == 3);
        assertEquals(3, route().theme);

        // A newly started screen must pick up the stored theme. Index 3 is expected to resolve
        // colorPrimary to primaryColorDeepPurple.
        Activity next = start(ActivityConfigurarHome.class, null);
        TypedArray a = next.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        assertEquals(ContextCompat.getColor(next, R.color.primaryColorDeepPurple), a.getColor(0, 0));
        a.recycle();
    }

    @Test
    public void aboutShowsLicencesAndPrivacyPolicy() throws Exception {
        Activity about = open(settings, R.id.btnAbout, AboutActivity.class);
        // Each about row is opened by its title text, through the item helper below.
        item(about, "Licenses").performClick();
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        // The licences dialog shows its text in a WebView filled through loadDataWithBaseURL, and
        // the library list in it must name Retrofit.
        WebView web = findFirst(licences.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Retrofit"));

        item(about, "Política privacidad").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void routeNameAndKeyChangeOnTheServer() throws Exception {
        Activity nombre = open(settings, R.id.btnConfigurarNombre, ActivityConfigurarNombre.class);
        // The field is prefilled with the session route's current name before it is edited.
        assertEquals("Centro", ((EditText) nombre.findViewById(R.id.etConfiNombreRuta)).getText().toString());
        fill(nombre, new int[]{R.id.etConfiNombreRuta, R.id.etConfiNombreCiudad}, "Norte", "Celaya");
        shadowOf(nombre).clickMenuItem(R.id.menuItemGuardar);
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, answer().getAlertType());
        assertEquals("Norte", route().name);
        assertEquals("Celaya", route().city);

        Activity pass = open(settings, R.id.btnConfigurarPass, ActivityConfigurarPass.class);
        fill(pass, KEYS, "1234", "4321", "4321");
        shadowOf(pass).clickMenuItem(R.id.menuItemGuardar);
        // The key change needs one confirmation. After it the screen closes, and the server
        // accepts only the new key.
        confirm(answer());
        assertTrue(pass.isFinishing());
        assertTrue(call(api.LOGIN(user, "4321", false, "hoy")).isStatus());
        assertFalse(call(api.LOGIN(user, "1234", false, "hoy")).isStatus());
    }

    @Test
    public void newKeyMustHaveFourDigitsAndBeRepeated() throws Exception {
        Activity pass = open(settings, R.id.btnConfigurarPass, ActivityConfigurarPass.class);
        // "999" has only three digits, so the new-key field gets an error. The second attempt has
        // matching lengths but different keys ("4321" vs "4322"), so the error moves to the repeat
        // field.
        fill(pass, KEYS, "1234", "999", "999");
        shadowOf(pass).clickMenuItem(R.id.menuItemGuardar);
        assertNotNull(((EditText) pass.findViewById(R.id.etConfiClaveNueva)).getError());

        fill(pass, KEYS, "1234", "4321", "4322");
        shadowOf(pass).clickMenuItem(R.id.menuItemGuardar);
        assertNotNull(((EditText) pass.findViewById(R.id.etConfiRepitaClave)).getError());
        // Neither rejected attempt may open a dialog or reach the server, and the stored key stays
        // "1234".
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1234", route().key);
    }

    /** The row of the about screen whose title is the given text. */
    private static View item(Activity a, String title) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches and climbs two parents, from the title view to
        // the clickable row. If nothing matches, get(0) throws.
        return (View) found.get(0).getParent().getParent();
    }
}
