package com.elnono.utilidades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
        idleUntil(() -> fecha.getVisibility() == View.VISIBLE);
        assertTrue(fecha.getText().toString().startsWith(LocalDate.now().toString()));
    }

    @Test
    public void draggedOrderIsSavedPerCredit() throws Exception {
        collectorSession(LocalDate.now().plusDays(30));
        Activity utilidades = start(ActivityUtilidadesHome.class, null);
        String token = Token.getTokenCollector(utilidades);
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
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Ana dragged from the top to the bottom
        new SimpleItemTouchHelperCallback((DataAdapterEnrutar) rv.getAdapter())
                .onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2));

        shadowOf(enrutar).clickMenuItem(R.id.menuItemGuardar);
        confirm(answer());
        assertTrue(enrutar.isFinishing());
        // the requests run in parallel: the success dialog may come before the other answers
        idleUntil(() -> {
            synchronized (server.store()) {
                Store st = server.store();
                return st.credits.get("2").orden == 1 && st.credits.get("3").orden == 2 && st.credits.get("1").orden == 3;
            }
        });
    }
}
