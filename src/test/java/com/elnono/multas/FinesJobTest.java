/*
 * Follows one fine from creation to history. It is registered from the fine button in the collect
 * list, checked in the server store, edited from the fines of the day and then read in the history
 * by date. The credit is seeded for a client with a collector session valid thirty days ahead.
 * Each screen is opened by clicking in the previous one and starting the intent it produced, and
 * list content is awaited with idleUntil before being read.
 */
package com.elnono.multas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.AppTestBase;
import com.elnono.R;
import com.elnono.abono.listar.ActivityAbonoListar;
import com.elnono.multas.editar.MultasEditarActivity;
import com.elnono.multas.historial.MultasHistorialActivity;
import com.elnono.multas.home.HomeMultasActivity;
import com.elnono.multas.listar.MultasListarActivity;

import java.time.LocalDate;

import apiserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job C12: a fine registered from the collect list, edited from the fines of the day, seen in the history. */
@RunWith(RobolectricTestRunner.class)
public class FinesJobTest extends AppTestBase {

    @Test
    public void registersEditsAndListsAFine() throws Exception {
        collectorSession(LocalDate.now().plusDays(30));
        String creditId = credit(client("Laura"), 1000, 10, 10, LocalDate.now().minusDays(3), 0);

        // the fine button of a row in the collect list
        ActivityAbonoListar listar = start(ActivityAbonoListar.class, new Intent());
        RecyclerView rv = listar.findViewById(R.id.rvAbonoListar);
        idleUntil(() -> rows(rv) == 1);
        rv.getChildAt(0).findViewById(R.id.buttonMulta).performClick();
        SweetAlertDialog ask = answer();
        // The fine amount is typed into the first EditText found inside the ask dialog.
        findFirst(ask.getWindow().getDecorView(), EditText.class).setText("50");
        confirm(ask);
        SweetAlertDialog done = answer();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlertType());
        confirm(done);
        // The row is read again until its balance shows 1,150 with the 50 fine included.
        idleUntil(() -> rows(rv) == 1 && "1,150".equals(text(rv, 0, R.id.tvRecaudoSaldo)));
        // The store is read under its lock; its one fine must point at the seeded credit with an
        // amount of 50.
        synchronized (server.store()) {
            Store.Fine f = server.store().fines.values().iterator().next();
            assertEquals(creditId, f.creditId);
            assertEquals(50, f.monto, 0.001);
        }

        // fines of the day → edit; a value above the pending balance is refused by the screen
        HomeMultasActivity home = start(HomeMultasActivity.class, new Intent());
        home.findViewById(R.id.btnMultaRegistroDia).performClick();
        MultasListarActivity dia = start(MultasListarActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rvDia = dia.findViewById(R.id.rvMultasListar);
        idleUntil(() -> rows(rvDia) == 1);
        assertEquals("50", text(rvDia, 0, R.id.tvRowValorMulta));
        rvDia.getChildAt(0).findViewById(R.id.ibMultaEditar).performClick();
        Intent toEdit = shadowOf(dia).getNextStartedActivity();
        MultasEditarActivity editar = start(MultasEditarActivity.class, toEdit);
        EditText valor = editar.findViewById(R.id.etMultaValor);
        assertEquals("50", valor.getText().toString());
        // 1151 is one above the 1,150 balance shown in the collect list, so the screen refuses it
        // before sending.
        valor.setText("1151");
        editar.findViewById(R.id.btnEditarMulta).performClick();
        assertEquals("Multa supera el saldo pendiente.", String.valueOf(valor.getError()));
        valor.setText("80");
        editar.findViewById(R.id.btnEditarMulta).performClick();
        confirm(answer());
        // The editor reports success with result code 1, which is then handed to the fines list to
        // make it reload.
        assertEquals(1, shadowOf(editar).getResultCode());
        synchronized (server.store()) {
            assertEquals(80, server.store().fines.values().iterator().next().monto, 0.001);
        }
        shadowOf(dia).receiveResult(toEdit, 1, null);
        idleUntil(() -> rows(rvDia) == 1 && "80".equals(text(rvDia, 0, R.id.tvRowValorMulta)));

        // history by date: today's sum, then another date from the calendar
        home.findViewById(R.id.btnMultaHistorial).performClick();
        MultasHistorialActivity historial = start(MultasHistorialActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rvHis = historial.findViewById(R.id.rvMultasHistorial);
        TextView suma = historial.findViewById(R.id.tvMultasHistorialMonto);
        idleUntil(() -> rows(rvHis) == 1 && "80".equals(suma.getText().toString()));
        shadowOf(historial).clickMenuItem(R.id.itemCalender);
        pickDate(LocalDate.now().minusDays(1));
        // Yesterday had no fines, so the list empties and the sum reads 0.
        idleUntil(() -> rows(rvHis) == 0 && "0".equals(suma.getText().toString()));
    }
}
