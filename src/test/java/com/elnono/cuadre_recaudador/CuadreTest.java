/*
 * Drives the collector's balance screens against the test server. `movements` seeds one expense
 * today and one cash entry from the route's admin, dated a chosen number of days back. Each test
 * then opens a balance screen from the queries menu and reads its figures. The server store is
 * shared with the server thread, so every read or clock change on it happens inside synchronized
 * (server.store()). Today's test checks the figures and where each card leads; the by-date test
 * checks that the cash row appears only on the cash's day, and what an unloadable day shows.
 */
package com.elnono.cuadre_recaudador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elnono.AppTestBase;
import com.elnono.R;
import com.elnono.abono.listar.ActivityAbonoListar;
import com.elnono.abono.registro_dia.ActivityAbonoDia;
import com.elnono.credito.finalizados.CreditosFinalizadosActivity;
import com.elnono.credito.listar_creditos.ActivityCreditoDia;
import com.elnono.cuadre_recaudador.actual.ActivityCuadreRecaudador;
import com.elnono.cuadre_recaudador.historico.ActivityCuadreFecha;
import com.elnono.cuadre_recaudador.home.ActivityConsultasHome;
import com.elnono.gastos.actual.listar.ActivityGastoListar;
import com.elnono.gastos.historial.ActivityGastoHistorial;
import com.elnono.system.Token;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;

import apiserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** C18: the collector's balance, today and by date. */
@RunWith(RobolectricTestRunner.class)
public class CuadreTest extends AppTestBase {

    /**
     * Queries menu started by movements; both tests reach the balance screens by clicking its
     * buttons, so movements must run first.
     */
    private Activity consultas;

    /** An expense of 1,234,567.89 today and a cash entry of 2,000,000 registered by the route's admin, daysAgo days back. */
    private void movements(int cashDaysAgo) throws Exception {
        collectorSession(LocalDate.now().plusDays(30));
        consultas = start(ActivityConsultasHome.class, null);
        call(api.GASTO_AGREGAR(Token.getTokenCollector(consultas), "Comida", "1234567.89"));
        String admin;
        synchronized (server.store()) {
            Store st = server.store();
            // The admin's email is looked up through the route of the signed-in collector, so the
            // cash entry lands on that same route.
            admin = st.admins.get(st.routes.get(manager.getRouteId()).adminId).email;
            // Shifting the server clock back by cashDaysAgo days dates the cash entry that many
            // days earlier; with 0 the offset is zero and the entry is dated today.
            st.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-cashDaysAgo));
        }
        call(api.EFECTIVO_REGISTRAR(adminToken(admin), "Base", "2000000", manager.getRouteId()));
        // Restoring the system clock keeps every later call dated now; without it the test's later
        // movements would share the shifted day.
        synchronized (server.store()) {
            server.store().clock = Clock.systemDefaultZone();
        }
    }

    @Test
    public void todayShowsTheFiguresAndItsCardsOpenTheLists() throws Exception {
        movements(0);
        Activity today = start(ActivityCuadreRecaudador.class, click(consultas, R.id.btnCuadreRecaudador));
        idleUntil(() -> !text(today, R.id.tvCuadreGasto).isEmpty());
        assertEquals("1,234,567.89", text(today, R.id.tvCuadreGasto));
        assertEquals("2,000,000", text(today, R.id.tvCuadreEntradaEfectivo));
        assertEquals(View.VISIBLE, today.findViewById(R.id.linearLayoutEntradaDia).getVisibility());
        // The partial total is cash minus expense: 2,000,000 − 1,234,567.89 = 765,432.11.
        assertEquals("765,432.11", text(today, R.id.tvCuadreTotalParcial));

        // cards and lists are paired by index, so each card click must start the list at the same
        // position.
        int[] cards = {R.id.cardViewCobro, R.id.cardViewAbonos, R.id.cardViewCreditos, R.id.cardViewGastos, R.id.cardViewFinalizados};
        Class<?>[] lists = {ActivityAbonoListar.class, ActivityAbonoDia.class, ActivityCreditoDia.class,
                ActivityGastoListar.class, CreditosFinalizadosActivity.class};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(lists[i].getName(), click(today, cards[i]).getComponent().getClassName());
        }
        // The total card opens a dialog rather than a screen, so its figure is read from the
        // latest dialog.
        today.findViewById(R.id.cardViewTotalDia).performClick();
        assertEquals("765,432.11", text(ShadowDialog.getLatestDialog(), R.id.textViewDiaTotal));
    }

    @Test
    public void byDateShowsTheCashRowOnlyOnADayWithCash() throws Exception {
        movements(1);
        Activity byDate = start(ActivityCuadreFecha.class, click(consultas, R.id.btnHistorialCuadre));
        idleUntil(() -> text(byDate, R.id.tvCuadreGasto).equals("1,234,567.89"));
        // The screen opens on today, which holds the expense but no cash, so the cash row stays
        // hidden.
        assertEquals(View.GONE, byDate.findViewById(R.id.layoutEfectivo).getVisibility());

        shadowOf(byDate).clickMenuItem(R.id.itemCalender);
        LocalDate day = LocalDate.now().minusDays(1);
        pickDate(day);
        // After choosing yesterday, the day the cash was dated, the cash row shows and the
        // expense, dated today, drops to 0.
        idleUntil(() -> text(byDate, R.id.tvCuadreEntradaEfectivo).equals("2,000,000"));
        assertEquals(View.VISIBLE, byDate.findViewById(R.id.layoutEfectivo).getVisibility());
        assertEquals("0", text(byDate, R.id.tvCuadreGasto));

        Intent gastos = click(byDate, R.id.cardViewGastos);
        assertEquals(ActivityGastoHistorial.class.getName(), gastos.getComponent().getClassName());
        // The date extra is year, month and day joined by dashes with no zero padding, so a
        // single-digit month or day appears as one digit.
        assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(), gastos.getStringExtra("date"));

        server.stop();  // a day that never loads: its total card opens an empty dialog
        Activity offline = start(ActivityCuadreFecha.class, click(consultas, R.id.btnHistorialCuadre));
        // The failed load shows an error, and confirming it leaves the screen with no figures
        // loaded.
        confirm(answer());
        offline.findViewById(R.id.cardViewTotalDia).performClick();
        assertEquals("", text(ShadowDialog.getLatestDialog(), R.id.textViewDiaTotal));
    }
}
