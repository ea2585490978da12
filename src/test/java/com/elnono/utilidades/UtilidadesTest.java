/*
 * Robolectric tests of the utilities screen against the in-memory API server set up through
 * AppTestBase. One test asks the server for its date and checks the shown text. The other creates
 * three clients with one credit each, drags the first row of the route-order list to the end, and
 * saves. It checks the order numbers stored on the server, then deletes one credit behind the
 * screen's back to see the failed save reported while the screen stays open.
 */
package com.elnono.utilidades;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.AppTestBase;
import com.elnono.R;
import com.elnono.models.NewClient;
import com.elnono.utilidades.enrutar.View.EnrutarCreditoActivity;
import com.elnono.utilidades.enrutar.adapter.DataAdapterEnrutar;
import com.elnono.utilidades.enrutar.dragndrop.SimpleItemTouchHelperCallback;
import com.elnono.system.Token;

import java.time.LocalDate;

import apiserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C19: utilities (server date, route order). */
@RunWith(RobolectricTestRunner.class)
public class UtilidadesTest extends AppTestBase {

    @Test
    public void serverDateIsShown() throws Exception {
        collectorSession(LocalDate.now().plusDays(30));
        Activity utilidades = start(ActivityUtilidadesHome.class, null);
        TextView fecha = utilidades.findViewById(R.id.tvHoraSistema);
        assertEquals(View.GONE, fecha.getVisibility());
        utilidades.findViewById(R.id.btnHoraSistema).performClick();
        // The date comes back over HTTP, so the test waits for the view to turn visible instead of
        // checking right after the click.
        idleUntil(() -> fecha.getVisibility() == View.VISIBLE);
        // The server answers with the date followed by a time, so only the date prefix is
        // compared.
        assertTrue(fecha.getText().toString().startsWith(LocalDate.now().toString()));
    }

    @Test
    public void draggedOrderIsSavedPerCredit() throws Exception {
        collectorSession(LocalDate.now().plusDays(30));
        Activity utilidades = start(ActivityUtilidadesHome.class, null);
        String token = Token.getTokenCollector(utilidades);
        // The credits below name their clients by ids 1 to 3, so this relies on the store giving
        // these three clients exactly those ids.
        for (String name : new String[]{"Ana", "Beto", "Caro"}) {
            NewClient c = new NewClient();
            c.nombre = name;
            c.apellido = "Ruiz";
            c.direccion = "Calle 1";
            c.telefono = "3001112233";
            call(api.CLIENTE_INGRESAR(token, c));
        }
        for (String id : new String[]{"1", "2", "3"}) {
            call(api.CREDITO_REGISTRAR(token, id, "1000", "20", "20", LocalDate.now().toString(), id, "0", 0));
        }

        utilidades.findViewById(R.id.btnEnrutar).performClick();
        Activity enrutar = start(EnrutarCreditoActivity.class, shadowOf(utilidades).getNextStartedActivity());
        RecyclerView rv = enrutar.findViewById(R.id.rvEnrutarDatos);
        idleUntil(() -> rv.getAdapter() instanceof DataAdapterEnrutar);
        // findViewHolderForAdapterPosition returns null for rows that have no laid-out holder, so
        // the list is measured and laid out at 1080×1920 before positions 0 and 2 are looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Ana dragged from the top to the bottom
        new SimpleItemTouchHelperCallback((DataAdapterEnrutar) rv.getAdapter())
                .onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2));

        shadowOf(enrutar).clickMenuItem(R.id.menuItemGuardar);
        SweetAlertDialog saved = answer();  // shown once every credit is saved
        // The server's handler threads lock this same store while handling a request, so holding
        // it here keeps a late save from changing the values mid-read.
        synchronized (server.store()) {
            Store st = server.store();
            // After the drag, the order numbers count from 1 in list order: credit 2 (Beto) gets
            // 1, credit 3 (Caro) gets 2 and credit 1 (Ana) gets 3.
            assertEquals("1 2 3", st.credits.get("2").orden + " " + st.credits.get("3").orden + " " + st.credits.get("1").orden);
        }
        confirm(saved);
        assertTrue(enrutar.isFinishing());

        // Beto's credit is deleted meanwhile: his save fails, the others succeed, and the screen says so.
        Activity again = start(EnrutarCreditoActivity.class, new Intent());
        RecyclerView rv2 = again.findViewById(R.id.rvEnrutarDatos);
        idleUntil(() -> rv2.getAdapter() instanceof DataAdapterEnrutar);
        // The credit is deleted only after the list has loaded, so the screen still holds it and
        // tries to save its order.
        call(api.CREDITO_BORRAR(token, "2"));
        shadowOf(again).clickMenuItem(R.id.menuItemGuardar);
        SweetAlertDialog failed = answer();
        // The failure dialog can appear before the other two saves have answered; the pause and
        // the idle let those answers arrive and be handled before the text is checked.
        Thread.sleep(300);  // the other answers
        shadowOf(getMainLooper()).idle();
        // This is the server's message for a credit id that no longer exists on the route.
        assertEquals("El crédito no existe.", failed.getContentText());
        confirm(failed);
        // Unlike the first save, a failed save leaves the screen open.
        assertFalse(again.isFinishing());
    }
}
