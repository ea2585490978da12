/*
 * Exercises the expense module through its screens and the test server. It covers registering,
 * editing and deleting from the day list, history by date and the general history, a form check
 * and an expired session. Each test starts from the expenses menu that expensesMenu opens with a
 * collector session valid thirty days ahead. Server data is read or seeded inside synchronized
 * (server.store()), and expense dates an entry by shifting the server clock for one call and then
 * restoring it.
 */
package com.elnono.gastos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.AppTestBase;
import com.elnono.R;
import com.elnono.gastos.actual.editar.ActivityGastoEditar;
import com.elnono.gastos.actual.listar.ActivityGastoListar;
import com.elnono.gastos.actual.registrar.ActivityGastoRegistrar;
import com.elnono.gastos.general.GastoGeneralActivity;
import com.elnono.gastos.historial.ActivityGastoHistorial;
import com.elnono.gastos.home.ActivityGastoHome;
import com.elnono.system.Token;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;

import apiserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** C17: expenses. */
@RunWith(RobolectricTestRunner.class)
public class GastosTest extends AppTestBase {

    /**
     * Expenses menu; the tests click its buttons to get the intent of the next screen.
     */
    private Activity home;

    @Before
    public void expensesMenu() throws Exception {
        collectorSession(LocalDate.now().plusDays(30));
        home = start(ActivityGastoHome.class, null);
    }

    /** Confirms the question just shown, then the server's answer. */
    private static void confirmBoth() throws InterruptedException {
        confirm(latest());
        confirm(answer());
    }

    /**
     * Returns the first stored expense, or null once none is left; the test that uses it keeps a
     * single expense, so that is the one just registered or edited.
     */
    private Store.Entry only() {
        synchronized (server.store()) {
            return server.store().expenses.isEmpty() ? null : server.store().expenses.values().iterator().next();
        }
    }

    /**
     * Offsets the server clock by daysAgo days only around the one add call, so that expense is
     * dated back while later calls are dated today.
     */
    private void expense(String concept, String monto, int daysAgo) throws Exception {
        synchronized (server.store()) {
            server.store().clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-daysAgo));
        }
        call(api.GASTO_AGREGAR(Token.getTokenCollector(home), concept, monto));
        synchronized (server.store()) {
            server.store().clock = Clock.systemDefaultZone();
        }
    }

    @Test
    public void registerThenEditAndDeleteFromTheDayList() throws Exception {
        ActivityGastoRegistrar form = start(ActivityGastoRegistrar.class, click(home, R.id.btnGastoRegistrar));
        ((EditText) form.findViewById(R.id.etGastoRegistrarConcepto)).setText("Gasolina");
        ((EditText) form.findViewById(R.id.etGastoRegistrarMonto)).setText("120");
        shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
        confirm(answer());
        assertTrue(form.isFinishing());
        assertEquals(120, only().monto, 0);

        Activity list = start(ActivityGastoListar.class, click(home, R.id.btnGastoRegistrados));
        RecyclerView rv = rows(list.findViewById(R.id.rvGastosDia), 1);
        // The current adapter is kept so that the reload after the edit result can be detected as
        // a new adapter instance.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        View row = rv.getChildAt(0);
        assertEquals("Gasolina", text(row, R.id.tvGastoDiaConcepto));
        row.findViewById(R.id.ibGastosEditar).performClick();
        // The edit button starts the editor for a result; this same intent is later fed back to
        // the list and reused to reopen the editor for deletion.
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity editor = start(ActivityGastoEditar.class, edit);
        assertEquals("120", ((EditText) editor.findViewById(R.id.etGastoEditarMonto)).getText().toString());
        ((EditText) editor.findViewById(R.id.etGastoEditarMonto)).setText("0");  // refused: Accept only closes the message
        shadowOf(editor).clickMenuItem(R.id.menuItemAceptar);
        // The first dialog asks for confirmation; after it, the server's answer is the refusal of
        // the zero amount.
        confirm(latest());
        SweetAlertDialog refused = answer();
        confirm(refused);
        // The editor stays open with its form, which is why the amount can be changed right after.
        assertFalse(refused.isShowing());
        ((EditText) editor.findViewById(R.id.etGastoEditarMonto)).setText("150");
        shadowOf(editor).clickMenuItem(R.id.menuItemAceptar);
        confirmBoth();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(150, only().monto, 0);
        // The list reloads only when it receives the editor's RESULT_OK, so the result is
        // delivered by hand here.
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        idleUntil(() -> rv.getAdapter() != before);
        assertEquals("150", text(rows(list.findViewById(R.id.rvGastosDia), 1).getChildAt(0), R.id.tvGastoDiaMonto));

        // Reopening with the saved intent targets the same expense; deleting it empties the store,
        // so only() returns null.
        editor = start(ActivityGastoEditar.class, edit);
        shadowOf(editor).clickMenuItem(R.id.menuItemEliminar);
        confirmBoth();
        assertTrue(editor.isFinishing());
        assertNull(only());
    }

    @Test
    public void historyByDateSumsTheDayAndGeneralHistoryAll() throws Exception {
        // Two expenses today and one the day before: today's sum is 30 + 20.5 = 50.5, and all
        // three add to 1,234,618.39.
        expense("Comida", "30", 0);
        expense("Agua", "20.5", 0);
        expense("Llanta", "1234567.89", 1);

        Activity byDate = start(ActivityGastoHistorial.class, click(home, R.id.btnGastoHistorial));
        rows(byDate.findViewById(R.id.rvGastoHistorial), 2);
        assertEquals("50.5", text(byDate, R.id.tvGastoHisFechaMonto));
        shadowOf(byDate).clickMenuItem(R.id.itemCalender);
        pickDate(LocalDate.now().minusDays(1));
        rows(byDate.findViewById(R.id.rvGastoHistorial), 1);
        assertEquals("1,234,567.89", text(byDate, R.id.tvGastoHisFechaMonto));

        Activity general = start(GastoGeneralActivity.class, click(home, R.id.btnGastoHistorialGeneral));
        RecyclerView all = rows(general.findViewById(R.id.rvGastoGeneral), 3);
        assertEquals("3", text(general, R.id.textViewGeneralTotal));
        assertEquals("1,234,618.39", text(general, R.id.textViewGeneralMonto));
        // Row order in the general list isn't assumed, so all three amounts are joined and
        // searched; the trailing space stops a longer figure that starts with the same digits from
        // matching.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) shown.append(text(all, i, R.id.tvGastoGeneralMonto)).append(' ');
        assertTrue(shown.toString(), shown.toString().contains("1,234,567.89 "));
    }

    @Test
    public void emptyFormIsNotSentAndExpiredSessionRestartsOnce() throws Exception {
        // Opened without an intent; only the amount is filled, so the empty concept must stop the
        // save.
        ActivityGastoRegistrar form = start(ActivityGastoRegistrar.class, null);
        ((EditText) form.findViewById(R.id.etGastoRegistrarMonto)).setText("10");
        shadowOf(form).clickMenuItem(R.id.menuItemGuardar);
        assertNotNull(((EditText) form.findViewById(R.id.etGastoRegistrarConcepto)).getError());
        // No dialog at all shows that nothing was sent to the server.
        assertNull(ShadowDialog.getLatestDialog());

        // The collector token is replaced by the string "expired" before the day list opens, and
        // the list is then handed to the base class's session check.
        manager.setCollectorToken("expired");
        Activity list = start(ActivityGastoListar.class, null);
        expiredSessionRestartsOnce(list);
    }
}
