/*
 * One end-to-end test of the server address screen. It reaches the screen through five taps on the
 * admin login's address label and checks the preset list and the manual on/off switch. It then
 * checks that an address without a scheme is rejected, while a valid one is saved exactly as typed
 * and restarts MainActivity. That address becomes the base of the API client's requests.
 */
package com.elnono.configurar_ip;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnono.AppTestBase;
import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.admin.login.LoginAdminActivity;
import com.elnono.api.ApiAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C22: the server address screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionIPTest extends AppTestBase {

    @Test
    public void presetsManualModeAndSaveRestartOnThatAddress() throws Exception {
        // The stored address is what the screen must show in its field before any preset is
        // picked.
        manager.setDataIP("http://192.168.0.9:8089/");
        Activity login = start(LoginAdminActivity.class, null);
        // The screen opens after five taps. Robolectric only records the started intent, so the
        // test starts the screen itself with that intent.
        for (int i = 0; i < 5; i++) login.findViewById(R.id.textViewIP).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity ip = start(ActivityConfiguracionIP.class, intent);

        String[] presets = ip.getResources().getStringArray(R.array.ip);
        Spinner spinner = ip.findViewById(R.id.spinnerListaIP);
        assertEquals(presets.length, spinner.getAdapter().getCount());
        // Lets the main looper run its posted work before the field is read for the stored
        // address.
        shadowOf(getMainLooper()).idle();
        assertEquals("http://192.168.0.9:8089/", ((EditText) ip.findViewById(R.id.etConfiguracionIP)).getText().toString());
        // Picking preset 1 must copy that exact string into the address field.
        spinner.setSelection(1);
        idleUntil(() -> presets[1].equals(((EditText) ip.findViewById(R.id.etConfiguracionIP)).getText().toString()));

        TextView estado = ip.findViewById(R.id.textViewEstadoIP);
        // The two buttons switch the status label between INACTIVO and ACTIVO, and activating also
        // sets the manual flag.
        ip.findViewById(R.id.buttonIPManualInactivar).performClick();
        assertEquals("INACTIVO", estado.getText().toString());
        ip.findViewById(R.id.buttonIPManualActivar).performClick();
        assertEquals("ACTIVO", estado.getText().toString());
        assertTrue(manager.getIPManual());

        EditText field = ip.findViewById(R.id.etConfiguracionIP);
        ArrayList<View> save = new ArrayList<>();
        ip.getWindow().getDecorView().findViewsWithText(save, "Guardar", View.FIND_VIEWS_WITH_TEXT);
        field.setText("127.0.0.1:" + server.port());  // no scheme: no API client can be built on it
        save.get(0).performClick();
        // A rejected address is reported on the field itself, and the screen stays open.
        assertEquals("Dirección no válida", field.getError().toString());
        assertFalse(ip.isFinishing());

        String typed = server.baseUrl() + "api";  // an address with a path, typed without the final "/"
        field.setText(typed);
        save.get(0).performClick();
        // A valid save closes the screen, starts MainActivity and stores the text unchanged, with
        // no "/" appended.
        assertTrue(ip.isFinishing());
        Intent restart = shadowOf(ip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(typed, manager.getDataIP());

        // Clearing the static value makes the wait below prove that the restarted MainActivity
        // loaded the address again.
        MainActivity.IP_VALUE = null;
        manager.setClean(false); // not the first launch
        start(MainActivity.class, restart);
        idleUntil(() -> typed.equals(MainActivity.IP_VALUE));
        ApiAdapter.clearAPI();  // as the login screens do before signing in
        // The endpoint path is joined after the typed path: the typed value plus "/utilidad/fecha"
        // is the full request URL.
        assertEquals(typed + "/utilidad/fecha", ApiAdapter.getApiService().FECHA_SISTEMA("").request().url().toString());
    }
}
