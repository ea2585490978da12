/*
 * Robolectric tests of the collector's credit jobs: a new credit, the credits of the day, the
 * status list with its cartón, the history by date and finished credits. Each test opens a
 * collector session, keeps its API token and starts the credit home screen. Data is seeded through
 * client, credit and direct ABONO_REGISTRAR calls. Screens are reached with open and openRow,
 * which click, take the intent the caller recorded and start the target by hand. Server-side
 * effects are read from the store while holding its lock.
 */
package com.elnono.credito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Switch;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.AppTestBase;
import com.elnono.R;
import com.elnono.carton.CartonActivity;
import com.elnono.credito.Listar_clientes.ActivityCreditoLista;
import com.elnono.credito.editar.ActivityCreditoEditar;
import com.elnono.credito.finalizados.CreditosFinalizadosActivity;
import com.elnono.credito.finalizados.fecha.CreditoFinalizadoFechaActivity;
import com.elnono.credito.historial.CreditosHistorialActivity;
import com.elnono.credito.home.ActivityCreditoHome;
import com.elnono.credito.listar_creditos.ActivityCreditoDia;
import com.elnono.credito.registrar.ActivityCreditoRegistrar;
import com.elnono.credito.status.ActivityCreditoEstado;
import com.elnono.system.AppUtils;

import java.io.IOException;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.Map;

import apiserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Collector jobs C6-C10: new credit, credits of the day, status and cartón, history, finished credits. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest extends AppTestBase {

    /**
     * One date is captured per test, so seeded dates, picked dates and expected dates all agree
     * even around midnight.
     */
    private final LocalDate today = LocalDate.now();
    private String token;
    private ActivityCreditoHome home;

    @Before
    public void session() throws IOException {
        collectorSession(today.plusDays(30));
        // The token authorizes direct API calls such as ABONO_REGISTRAR that seed payments without
        // the UI.
        token = collectorToken();
        home = start(ActivityCreditoHome.class, new Intent());
    }

    /** C6: home -> clients -> form prefilled from the last credit, active-credits dialog, date, modality -> saved. */
    @Test
    public void newCreditFromClientList() throws Exception {
        // An earlier credit for ANA of 1000 over 10 at 20 is what the form is expected to prefill
        // from.
        credit(client("ANA"), 1000, 10, 20, today, 0);
        // Opens the client list, waits for its single row, then opens the form from row 0.
        ActivityCreditoRegistrar form = openRow(ActivityCreditoRegistrar.class,
                open(ActivityCreditoLista.class, home, R.id.btnCreditoRegistrar, 1),
                R.id.rvVentaListaClientes, 0);
        EditText monto = form.findViewById(R.id.etCreditoMonto);
        // The prefill is waited for because the amount is filled in only after the screen has
        // started.
        idleUntil(() -> "1000".equals(monto.getText().toString()));
        assertEquals("10 20", text(form, R.id.etCreditoTiempo) + " " + text(form, R.id.etCreditoPorcentaje));
        form.findViewById(R.id.tvCreditosActivos).performClick();
        assertEquals("1", text(ShadowDialog.getLatestDialog(), R.id.etCreditoCreditosActivos));
        ShadowDialog.getLatestDialog().dismiss();

        monto.setText("2000");
        ((EditText) form.findViewById(R.id.etCreditoTiempo)).setText("24");
        ((EditText) form.findViewById(R.id.etCreditoPorcentaje)).setText("10");
        ((EditText) form.findViewById(R.id.etCreditoAbonoInicial)).setText("100");
        form.findViewById(R.id.spinnerModalidad).performClick();
        // Choosing item 3 shows "Mensual" and is saved as modalidad 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        form.findViewById(R.id.ibCreditoRegistrarFecha).performClick();
        // The picked date is shown unpadded ("2026-2-15") but stored padded ("2026-02-15").
        pickDate(LocalDate.of(2026, 2, 15));
        assertEquals("2026-2-15 Mensual", text(form, R.id.etCreditoRegistrarFecha) + " " + text(form, R.id.spinnerModalidad));
        shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
        confirm(answer());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        synchronized (server.store()) {
            Store.Credit k = last(server.store().credits);
            // Amount and rate are stored as doubles and printed as "2000.0" and "10.0", while time
            // and modalidad are integers.
            assertEquals("2000.0 10.0 24 3 2026-02-15", k.monto + " " + k.porcentaje + " " + k.tiempo + " " + k.modalidad + " " + k.fecha);
            // The initial payment of 100 counts as already paid on the new credit.
            assertEquals(100, server.store().paid(k), 0.001);
        }
    }

    /** C7: credits of the day -> edit (result 1) and delete (result 2); the list reloads each time. */
    @Test
    public void creditsOfTheDayEditAndDelete() throws Exception {
        credit(client("ANA"), 1000, 10, 20, today, 0);
        credit(client("BETO"), 500, 5, 20, today, 0);
        // Both seeded credits are for today, so the list must hold 2 rows.
        ActivityCreditoDia list = open(ActivityCreditoDia.class, home, R.id.btnCreditoRegistrados, 2);

        ActivityCreditoEditar editor = openRow(ActivityCreditoEditar.class, list, R.id.rvVentasDia, 0);
        idleUntil(() -> "1000".equals(text(editor, R.id.etCreditoEditarMonto)));
        ((EditText) editor.findViewById(R.id.etCreditoEditarTiempo)).setText("12");
        shadowOf(editor).clickMenuItem(R.id.menuItemAceptar);
        confirm(answer());
        // The edit passes through two dialogs in turn, each confirmed, before the editor sets
        // result 1.
        confirm(answer());
        assertEquals(1, shadowOf(editor).getResultCode());
        // Robolectric does not pass a result back to the calling screen, so the list is handed
        // result 1 with the editor's intent. The reloaded row 0 must then show the new time, "12
        // días".
        shadowOf(list).receiveResult(editor.getIntent(), 1, null);
        idleUntil(() -> "12 días".equals(text(row(list, R.id.rvVentasDia, 0), R.id.tvRowVentaDiaTiempo)));

        // After the reload, row 1 is BETO's 500 credit, which is deleted next with result 2.
        ActivityCreditoEditar remover = openRow(ActivityCreditoEditar.class, list, R.id.rvVentasDia, 1);
        idleUntil(() -> "500".equals(text(remover, R.id.etCreditoEditarMonto)));
        shadowOf(remover).clickMenuItem(R.id.menuItemEliminar);
        confirm(answer());
        confirm(answer());
        assertEquals(2, shadowOf(remover).getResultCode());
        shadowOf(list).receiveResult(remover.getIntent(), 2, null);
        // Besides the single remaining row, a dialog must have been shown and closed again, so the
        // reload has finished.
        idleUntil(() -> count(list, R.id.rvVentasDia) == 1 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        synchronized (server.store()) {
            assertEquals(1, server.store().credits.size());
            // The credit left is ANA's, carrying the edited time of 12.
            assertEquals(12, last(server.store().credits).tiempo);
        }
    }

    /** C8: status list: switch inactive (server state), search, print what is shown, admin edit popup. */
    @Test
    public void creditStatusSwitchSearchPrintEdit() throws Exception {
        // The admin edit flag is set before the list opens, and the popup's edit item is expected
        // to start the editor.
        manager.setEditAdminStatus(true);
        credit(client("ANA"), 1000, 10, 20, today, 0);
        String beto = credit(client("BETO"), 1234567, 3, 10, today, 0);
        ActivityCreditoEstado list = open(ActivityCreditoEstado.class, home, R.id.btnCreditoStatus, 2);
        // On loading, the list reports its row count in a toast.
        assertEquals("Créditos registrados 2", ShadowToast.getTextOfLatestToast());

        Switch sw = row(list, R.id.rvCreditoEstado, 0).findViewById(R.id.swCreditoEstado);
        // The switch is marked pressed before the click, as during a real touch.
        sw.setPressed(true);
        sw.performClick();
        confirm(answer());
        synchronized (server.store()) {
            // The assertion relies on the first credit seeded here being kept under id "1"; after
            // the confirm its estado is 0.
            assertEquals(0, server.store().credits.get("1").estado);
        }
        idleUntil(() -> !((Switch) row(list, R.id.rvCreditoEstado, 0).findViewById(R.id.swCreditoEstado)).isChecked());

        ((SearchView) menuItem(list, R.id.app_bar_search).getActionView()).setQuery("bet", false);
        // The query "bet" leaves BETO's row only.
        assertEquals(1, count(list, R.id.rvCreditoEstado));
        View beto0 = row(list, R.id.rvCreditoEstado, 0);
        // Balance 1234567 × 1.10 = 1358023.7, and the instalment is 1358023.7 / 3 = 452674.566…,
        // shown rounded as 452,674.57.
        assertEquals("452,674.57 1,358,023.7", text(beto0, R.id.tvCreditoEstadoCuota) + " " + text(beto0, R.id.tvCreditoEstadoSaldo));
        shadowOf(list).clickMenuItem(R.id.item_print);
        // Printing loads HTML into AppUtils' static printWebView, read by reflection. It must hold
        // only the filtered row, not ANA.
        String html = shadowOf((WebView) ReflectionHelpers.getStaticField(AppUtils.class, "printWebView"))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("BETO") && html.contains("Activo") && !html.contains("ANA"));

        row(list, R.id.rvCreditoEstado, 0).findViewById(R.id.imageViewMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item listener is called directly with the edit item, instead of clicking a
        // shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menuItemEdit));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityCreditoEditar.class.getName(), edit.getComponent().getClassName());
        // The editor is started for BETO's credit, passed as the CREDIT_ID extra.
        assertEquals(beto, edit.getStringExtra("CREDIT_ID"));
    }

    /** C8: cartón from the status list: instalment grid paid vs unpaid, share as an image. */
    @Test
    public void cartonShowsPaidInstalmentsAndShares() throws Exception {
        String id = credit(client("ANA"), 1000, 4, 20, today, 0);
        // 1000 at 20% over 4 gives 1200, or 300 per instalment, so a payment of 600 covers exactly
        // two instalments.
        call(api.ABONO_REGISTRAR(token, id, "600"));
        ActivityCreditoEstado list = open(ActivityCreditoEstado.class, home, R.id.btnCreditoStatus, 1);
        row(list, R.id.rvCreditoEstado, 0).findViewById(R.id.imageViewCarton).performClick();
        CartonActivity carton = start(CartonActivity.class, shadowOf(list).getNextStartedActivity());
        // The instalment and the count are joined by two spaces on each side of the "x".
        assertEquals("300  x  4", text(carton, R.id.textViewCartonCuota));
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            View cell = row(carton, R.id.recyclerViewCarton, i);
            cells.append(text(cell, R.id.tvItem)).append(text(cell, R.id.tvItemIcon)).append(' ');
        }
        // Cells 1 and 2 carry the paid mark and cells 3 and 4 are blank, matching 600 / 300 = 2
        // paid instalments.
        assertEquals("1✅ 2✅ 3 4 ", cells.toString());

        shadowOf(carton).clickMenuItem(R.id.itemShare);
        Intent chooser = shadowOf(carton).getNextStartedActivity();
        // Sharing wraps an image/png send intent in a chooser, with a stream Uri whose path ends
        // in .png.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".png"));
    }

    /** C9: history of the day with its sum, another day from the calendar. */
    @Test
    public void creditHistoryByDateWithSum() throws Exception {
        credit(client("ANA"), 1000, 10, 20, today, 0);
        credit(client("BETO"), 500, 5, 20, today, 0);
        // CARLA's credit is dated three days back, so today's sum is 1000 + 500 = 1500, written
        // with the default locale's grouping.
        credit(client("CARLA"), 700, 5, 20, today.minusDays(3), 0);
        CreditosHistorialActivity history = open(CreditosHistorialActivity.class, home, R.id.btnCreditoHistorial, 2);
        assertEquals(NumberFormat.getInstance().format(1500), text(history, R.id.tvCreHisFechaMontoAbonos));

        shadowOf(history).clickMenuItem(R.id.itemCalender);
        // Picking the date three days back leaves only CARLA, and the sum becomes 700.
        pickDate(today.minusDays(3));
        idleUntil(() -> count(history, R.id.rvCreditoFecha) == 1);
        assertEquals("700", text(history, R.id.tvCreHisFechaMontoAbonos));
        assertEquals("CARLA", text(row(history, R.id.rvCreditoFecha, 0), R.id.tvRowVentaDiaNombre));
    }

    /** C10: a credit paid in full is listed as finished, and under the day it was finished. */
    @Test
    public void paidCreditAppearsAsFinished() throws Exception {
        String paid = credit(client("ANA"), 1234567, 3, 10, today, 0);
        credit(client("BETO"), 500, 5, 20, today, 0);
        // 1358023.7 = 1234567 × 1.10, the full balance, so only ANA's credit counts as finished;
        // BETO's stays open.
        call(api.ABONO_REGISTRAR(token, paid, "1358023.7"));
        CreditosFinalizadosActivity all = start(CreditosFinalizadosActivity.class, new Intent());
        idleUntil(() -> count(all, R.id.rvCreditoFinalizado) == 1);
        View ana = row(all, R.id.rvCreditoFinalizado, 0);
        assertEquals("ANA", text(ana, R.id.textViewCreFinNombre));
        assertEquals("452,674.57 1,358,023.7", text(ana, R.id.textViewCreFinCuota) + " " + text(ana, R.id.textViewCreFinNeto));

        // The date extra is built unpadded as year-month-day, for example 2026-2-5.
        String day = today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth();
        CreditoFinalizadoFechaActivity byDate = start(CreditoFinalizadoFechaActivity.class, new Intent().putExtra("date", day));
        idleUntil(() -> count(byDate, R.id.rvCreditoFecha) == 1);
        shadowOf(byDate).clickMenuItem(R.id.itemCalender);
        // Nothing was finished yesterday, so the list must become empty.
        pickDate(today.minusDays(1));
        idleUntil(() -> count(byDate, R.id.rvCreditoFecha) == 0);
    }

    /** Credit form rules: amount and time above zero, initial payment at most amount x (1 + rate). */
    @Test
    public void creditFormChecks() throws Exception {
        String id = client("DORA");
        ActivityCreditoRegistrar form = start(ActivityCreditoRegistrar.class, new Intent()
                .putExtra("client_id", id).putExtra("client_name", "DORA").putExtra("CLIENT_APODO", ""));
        // The test waits until the dialog the form shows at start is closed before entering
        // values.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        EditText monto = form.findViewById(R.id.etCreditoMonto);
        EditText tiempo = form.findViewById(R.id.etCreditoTiempo);
        EditText abono = form.findViewById(R.id.etCreditoAbonoInicial);
        monto.setText("3000000000");  // not an int: the message shows in a dialog of its own
        shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
        assertTrue(latest().isShowing());
        // The dialog's text must include the rejected number as it was typed.
        assertTrue(latest().getContentText().contains("3000000000"));
        latest().dismiss();
        // A zero amount and then a zero time are each rejected with their own error on the field.
        monto.setText("0");
        shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
        assertEquals(form.getString(R.string.msg_error_monto_cero), monto.getError().toString());
        monto.setText("1000");
        tiempo.setText("0");
        shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
        assertEquals(form.getString(R.string.msg_error_tiempo_cero), tiempo.getError().toString());
        tiempo.setText("4");
        ((EditText) form.findViewById(R.id.etCreditoPorcentaje)).setText("20");
        // The ceiling is 1000 × (1 + 20/100) = 1200, so 1201 is rejected and 1200 is accepted
        // below.
        abono.setText("1201");
        shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
        assertEquals("Abono inicial supera lo prestado", abono.getError().toString());
        synchronized (server.store()) {
            // None of the rejected saves may have created a credit on the server.
            assertTrue(server.store().credits.isEmpty());
        }

        abono.setText("1200");
        shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
        confirm(answer());
        synchronized (server.store()) {
            // A credit whose initial payment equals the full 1200 is stored with estado 2.
            assertEquals(2, last(server.store().credits).estado);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static <T> T last(Map<String, T> m) {
        // Returns the value met last in the map's iteration order, or null for an empty map. It is
        // the newest credit only if the map keeps insertion order.
        T t = null;
        for (T v : m.values()) t = v;
        return t;
    }

    /** Clicks a button of the caller, starts the screen it opens and waits for its list to hold n rows. */
    private static <T extends Activity> T open(Class<T> type, Activity caller, int buttonId, int rows) throws InterruptedException {
        // The click only records the intent, so the screen is started by hand after its class is
        // checked.
        caller.findViewById(buttonId).performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = start(type, intent);
        RecyclerView rv = findList(screen);
        // The wait is for the exact row count, so a list still loading, or one with extra rows,
        // makes the wait time out.
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return screen;
    }

    /** Clicks a row of the caller's list and starts the screen it opens. */
    private static <T extends Activity> T openRow(Class<T> type, Activity caller, int listId, int position) {
        row(caller, listId, position).performClick();
        // Rows may open their screen either for a result or plainly; the for-result record is
        // tried first, then the plain one.
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        Intent intent = next != null ? next.intent : shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static RecyclerView findList(Activity a) {
        // The first of the four known list ids present on the screen is returned, and a screen
        // with none of them fails the test.
        for (int id : new int[]{R.id.rvVentaListaClientes, R.id.rvVentasDia, R.id.rvCreditoEstado, R.id.rvCreditoFecha}) {
            if (a.findViewById(id) != null) return a.findViewById(id);
        }
        throw new AssertionError("no list");
    }

}
