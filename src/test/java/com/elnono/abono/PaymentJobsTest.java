/*
 * Robolectric tests of the collector's payment screens, driven from ActivityAbonoHome through
 * lists, editors and histories against the local API server. Each test opens a collector session,
 * seeds clients, credits and payments through the API, then clicks through the screens and checks
 * the rows shown and the server's Store, read under the store's lock. Screens are started from the
 * intents the previous screen queued, and results are handed back by hand with receiveResult,
 * since Robolectric does not return them on its own. The worked amounts all come from a credit of
 * 1000 at 10 % in 10 fees, so a balance of 1,100 and fees of 110.
 */
package com.elnono.abono;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.AppTestBase;
import com.elnono.R;
import com.elnono.abono.editar.ActivityAbonoEditar;
import com.elnono.abono.home.ActivityAbonoHome;
import com.elnono.abono.listar.ActivityAbonoListar;
import com.elnono.abono.registrar.ActivityAbonoRegistrar;
import com.elnono.abono.registro_dia.ActivityAbonoDia;
import com.elnono.abono_historial.cliente.listar_abonos.ActivityHisAboListaAbonos;
import com.elnono.abono_historial.cliente.listar_clientes.ActivityHisAboClientes;
import com.elnono.abono_historial.cliente.listar_creditos.ActivityHisAboListaCreditos;
import com.elnono.abono_historial.fecha.ActivityAboHisFecha;
import com.elnono.print.PrintPaymentActivity;
import com.elnono.system.Constant;

import java.io.IOException;
import java.time.LocalDate;

import apiserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs C11, C13, C14, C15: collecting a payment and the payment lists and histories. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends AppTestBase {

    /**
     * Bearer of the collector session opened by session(); the tests pass it to the direct API
     * calls that seed payments.
     */
    private String token;

    /** C11: home → credits to collect (search) → register a payment; new balance, receipt, list reloads. */
    @Test
    public void collectsAPaymentFromTheListOfCredits() throws Exception {
        // Laura's credit is the one collected on; Mario's credit makes the unfiltered list show
        // two rows, so the search has something to drop.
        String credit = setUp(LocalDate.now().minusDays(3), 0);
        credit(client("Mario"), 1000, 10, 10, LocalDate.now().minusDays(3), 0);

        ActivityAbonoHome home = start(ActivityAbonoHome.class, new Intent());
        home.findViewById(R.id.btnAbonoRegistrar).performClick();
        ActivityAbonoListar listar = start(ActivityAbonoListar.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rv = listar.findViewById(R.id.rvAbonoListar);
        idleUntil(() -> rows(rv) == 2);
        SearchView search = (SearchView) ((Toolbar) listar.findViewById(R.id.action_bar)).getMenu()
                .findItem(R.id.app_bar_search).getActionView();
        // setQuery without submit filters as typing would; only Laura's row stays, with 1000 plus
        // 10 % = 1,100 as its balance.
        search.setQuery("laura", false);
        idleUntil(() -> rows(rv) == 1);
        assertEquals("1,100", text(rv, 0, R.id.tvRecaudoSaldo));

        rv.getChildAt(0).performClick();
        Intent toRegister = shadowOf(listar).getNextStartedActivity();
        ActivityAbonoRegistrar registrar = start(ActivityAbonoRegistrar.class, toRegister);
        EditText etAbono = registrar.findViewById(R.id.etAbonoValor);
        // The amount field starts with one fee: 1,100 over 10 fees = 110.
        assertEquals("110", etAbono.getText().toString());
        etAbono.setText("200");
        // 200 is below the balance of 1,100, so the payment goes through and the success dialog
        // reports 1,100 − 200 = 900.
        registrar.findViewById(R.id.btnRegistrarAbono).performClick();
        SweetAlertDialog done = answer();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlertType());
        assertTrue(done.getContentText(), done.getContentText().contains("Nuevo saldo = 900"));
        String paymentId;
        // The store is read under its own lock because the server thread writes to it; with
        // inicial 0 no payment existed before, so the only one is this 200.
        synchronized (server.store()) {
            Store.Payment p = server.store().payments.values().iterator().next();
            assertEquals(credit, p.creditId);
            assertEquals(200, p.monto, 0.001);
            paymentId = p.id;
        }

        // The cancel button of the success dialog opens the receipt for the new payment id;
        // confirm then closes the screen with RESULT_OK.
        done.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        Intent receipt = shadowOf(registrar).getNextStartedActivity();
        assertEquals(PrintPaymentActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(paymentId, receipt.getStringExtra("PAYMENT_ID"));

        confirm(done);
        assertTrue(registrar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(registrar).getResultCode());
        // The list receives RESULT_OK by hand and must reload to the new 900 balance while keeping
        // the 'laura' filter; it also sets RESULT_OK as its own result.
        shadowOf(listar).receiveResult(toRegister, Activity.RESULT_OK, null);
        idleUntil(() -> rows(rv) == 1 && "900".equals(text(rv, 0, R.id.tvRecaudoSaldo)));
        assertEquals("laura", search.getQuery().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(listar).getResultCode());
    }

    /** C13: payments of the day → edit one (result 1) and delete another (result 2); the list reloads. */
    @Test
    public void editsAndDeletesPaymentsOfTheDay() throws Exception {
        String credit = setUp(LocalDate.now().minusDays(3), 0);
        // Two payments seeded through the API, 100 then 200; only the id of the first is kept, as
        // that payment is deleted later.
        String first = call(api.ABONO_REGISTRAR(token, credit, "100")).getId();
        call(api.ABONO_REGISTRAR(token, credit, "200"));

        ActivityAbonoHome home = start(ActivityAbonoHome.class, new Intent());
        home.findViewById(R.id.btnAbonoRegistroDia).performClick();
        ActivityAbonoDia dia = start(ActivityAbonoDia.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rv = dia.findViewById(R.id.rvAbonoDia);
        idleUntil(() -> rows(rv) == 2);
        // Row 0 holds the 200 registered second.
        assertEquals("200", text(rv, 0, R.id.tvRowAboDiaAbono));

        rv.getChildAt(0).performClick();
        Intent toEdit = shadowOf(dia).getNextStartedActivity();
        ActivityAbonoEditar editar = start(ActivityAbonoEditar.class, toEdit);
        // The editor shows the credit amount of 1,000, not the balance.
        assertEquals("1,000", ((TextView) editar.findViewById(R.id.tvAbonoEditarCredito)).getText().toString());
        ((EditText) editar.findViewById(R.id.etAbonoEditarAbono)).setText("150");
        // Saving passes a question and an outcome dialog and ends the editor with result code 1,
        // which the day list is then given by hand.
        shadowOf(editar).clickMenuItem(R.id.menuItemAceptar);
        confirm(answer());
        confirm(answer());
        assertEquals(1, shadowOf(editar).getResultCode());
        shadowOf(dia).receiveResult(toEdit, 1, null);
        idleUntil(() -> rows(rv) == 2 && "150".equals(text(rv, 0, R.id.tvRowAboDiaAbono)));

        // Row 1 is the 100 payment, id first; deleting it ends the editor with result code 2 and
        // the list drops to one row.
        rv.getChildAt(1).performClick();
        Intent toDelete = shadowOf(dia).getNextStartedActivity();
        editar = start(ActivityAbonoEditar.class, toDelete);
        shadowOf(editar).clickMenuItem(R.id.menuItemEliminar);
        confirm(answer());
        confirm(answer());
        assertEquals(2, shadowOf(editar).getResultCode());
        shadowOf(dia).receiveResult(toDelete, 2, null);
        idleUntil(() -> rows(rv) == 1);
        // Only the edited payment is left in the store, at 150.
        synchronized (server.store()) {
            assertFalse(server.store().payments.containsKey(first));
            assertEquals(150, server.store().payments.values().iterator().next().monto, 0.001);
        }
        // Leaving the day list after changes reports RESULT_OK.
        dia.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(dia).getResultCode());
    }

    /** C14: clients → credits (more/less) → payments; the last one is deleted, the initial one can't be. */
    @Test
    public void deletesTheLastPaymentFromTheHistoryOfAClient() throws Exception {
        // Three older credits of the same client plus the one under test make four: the list shows
        // three at first, 'more' reveals the fourth and 'less' hides it again.
        session();
        String client = client("Laura");
        for (int i = 0; i < 3; i++) credit(client, 1000, 10, 10, LocalDate.now().minusDays(10), 0);
        // Inicial 100 records an initial payment, so with the 200 below this credit has two
        // payment rows.
        String credit = credit(client, 1000, 10, 10, LocalDate.now().minusDays(3), 100);
        String last = call(api.ABONO_REGISTRAR(token, credit, "200")).getId();
        manager.setEditAdminStatus(true);
        manager.setDataAdmin("Ana", "Gómez", "1", "3001234567", "2026-01-01", "1", "ana@mail.example");

        ActivityAbonoHome home = start(ActivityAbonoHome.class, new Intent());
        home.findViewById(R.id.btnAbonoHistorial).performClick();
        Activity clientes = start(ActivityHisAboClientes.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rvClientes = clientes.findViewById(R.id.rvHisAboClientes);
        idleUntil(() -> rows(rvClientes) == 1);
        rvClientes.getChildAt(0).performClick();
        Activity creditos = start(ActivityHisAboListaCreditos.class, shadowOf(clientes).getNextStartedActivity());
        RecyclerView rvCreditos = creditos.findViewById(R.id.rvHisAboCreditos);
        idleUntil(() -> rows(rvCreditos) == 3);
        creditos.findViewById(R.id.btnHisAboMas).performClick();
        idleUntil(() -> rows(rvCreditos) == 4);
        assertEquals(View.VISIBLE, creditos.findViewById(R.id.btnHisAboMenos).getVisibility());
        creditos.findViewById(R.id.btnHisAboMenos).performClick();
        idleUntil(() -> rows(rvCreditos) == 3);
        assertEquals(View.VISIBLE, creditos.findViewById(R.id.btnHisAboMas).getVisibility());

        // Row 0 is the credit under test, as its CREDIT_ID extra shows.
        rvCreditos.getChildAt(0).performClick();
        Intent toPayments = shadowOf(creditos).getNextStartedActivity();
        assertEquals(credit, toPayments.getStringExtra("CREDIT_ID"));
        Activity edits = start(ActivityHisAboListaAbonos.class, toPayments);  // the edit item edits the amount
        RecyclerView rvEdits = edits.findViewById(R.id.rvHistorialAbonos);
        idleUntil(() -> rows(rvEdits) == 2);
        // A long click opens a popup menu; its listener is called directly with the edit item,
        // which opens a dialog whose first custom child is the amount field.
        rvEdits.getChildAt(0).performLongClick();
        PopupMenu edit = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(edit).getOnMenuItemClickListener().onMenuItemClick(edit.getMenu().findItem(R.id.itemMenuEditar));
        ((EditText) ((ViewGroup) latest().findViewById(R.id.custom_view_container)).getChildAt(0)).setText("250");
        // Confirms 250 and then the outcome; the screen reports result code 1 and the store holds
        // 250 for the last payment.
        confirm(latest());
        confirm(answer());
        assertEquals(1, shadowOf(edits).getResultCode());
        synchronized (server.store()) {
            assertEquals(250, server.store().payments.get(last).monto, 0.001);
        }

        // A fresh payments screen started from the same intent must load the edited 250 as row 0.
        Activity abonos = start(ActivityHisAboListaAbonos.class, toPayments);
        RecyclerView rv = abonos.findViewById(R.id.rvHistorialAbonos);
        idleUntil(() -> rows(rv) == 2);
        assertEquals("250", text(rv, 0, R.id.tvRowHisAboAbono));
        rv.getChildAt(0).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Deleting runs through a question and an outcome dialog; the list then reloads to the
        // initial payment alone.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.itemMenuEliminar));
        confirm(answer());
        confirm(answer());
        idleUntil(() -> rows(rv) == 1);
        synchronized (server.store()) {
            assertFalse(server.store().payments.containsKey(last));
        }
        rv.getChildAt(0).performLongClick(); // the initial payment: no menu
        // That long click created no new popup, so the latest is still the one used for the
        // delete.
        assertSame(popup, ShadowPopupMenu.getLatestPopupMenu());
        abonos.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(abonos).getResultCode());
    }

    /** C15: payments of a date with their sum; the calendar picks another date; a row opens its receipt. */
    @Test
    public void listsPaymentsByDate() throws Exception {
        // Credit given yesterday with an initial 100, then 200 and 150 paid today: today's list
        // has two rows summing 350, and yesterday's only the initial 100.
        String credit = setUp(LocalDate.now().minusDays(1), 100);
        String first = call(api.ABONO_REGISTRAR(token, credit, "200")).getId();
        call(api.ABONO_REGISTRAR(token, credit, "150"));

        ActivityAbonoHome home = start(ActivityAbonoHome.class, new Intent());
        home.findViewById(R.id.btnAbonoHistorialAbonos).performClick();
        ActivityAboHisFecha fecha = start(ActivityAboHisFecha.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rv = fecha.findViewById(R.id.rvAboHistorial);
        TextView suma = fecha.findViewById(R.id.tvAboHisFechaMontoAbonos);
        idleUntil(() -> rows(rv) == 2);
        assertEquals("350", suma.getText().toString());
        LocalDate today = LocalDate.now();
        // MES is indexed from zero, so month 5 reads MES[4]; the header shows today as month, day,
        // 'del', year.
        assertEquals(Constant.MES[today.getMonthValue() - 1] + " " + today.getDayOfMonth() + " del " + today.getYear(),
                ((TextView) fecha.findViewById(R.id.textViewCalender)).getText().toString());

        // The print button in row 0 opens the receipt of the 200 payment, the one registered
        // first.
        rv.getChildAt(0).findViewById(R.id.imageButtonPrint).performClick();
        Intent receipt = shadowOf(fecha).getNextStartedActivity();
        assertEquals(PrintPaymentActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(first, receipt.getStringExtra("PAYMENT_ID"));

        // Picking yesterday in the calendar reloads the list to the initial payment, with a sum of
        // 100.
        shadowOf(fecha).clickMenuItem(R.id.itemCalender);
        pickDate(today.minusDays(1));
        idleUntil(() -> rows(rv) == 1 && "100".equals(suma.getText().toString()));

        shadowOf(fecha).clickMenuItem(android.R.id.home);  // Up leaves, without a date picker
        assertTrue(fecha.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Rules: the screen refuses a payment above the balance (nothing reaches the server); the
     * initial payment (entry 0) offers no delete; a 401 leads back to MainActivity, once.
     */
    @Test
    public void refusesWhatTheRulesForbid() throws Exception {
        // Inicial 100 leaves a balance of 1,100 − 100 = 1,000; 1001 is one above it, so the field
        // shows the error and the store keeps just the initial payment.
        setUp(LocalDate.now(), 100);
        ActivityAbonoListar listar = start(ActivityAbonoListar.class, new Intent());
        RecyclerView rv = listar.findViewById(R.id.rvAbonoListar);
        idleUntil(() -> rows(rv) == 1);
        rv.getChildAt(0).performClick();
        ActivityAbonoRegistrar registrar = start(ActivityAbonoRegistrar.class, shadowOf(listar).getNextStartedActivity());
        EditText etAbono = registrar.findViewById(R.id.etAbonoValor);
        etAbono.setText("1001");
        registrar.findViewById(R.id.btnRegistrarAbono).performClick();
        assertEquals("abono supera el saldo pendiente.", String.valueOf(etAbono.getError()));
        synchronized (server.store()) {
            assertEquals(1, server.store().payments.size());
        }

        // The only payment of the day is the initial one; its editor hides the delete item and
        // labels the payment 'Abono inicial'.
        ActivityAbonoDia dia = start(ActivityAbonoDia.class, new Intent());
        RecyclerView rvDia = dia.findViewById(R.id.rvAbonoDia);
        idleUntil(() -> rows(rvDia) == 1);
        rvDia.getChildAt(0).performClick();
        ActivityAbonoEditar editar = start(ActivityAbonoEditar.class, shadowOf(dia).getNextStartedActivity());
        // Idling lets the toolbar menu be built and its items set before their visibility is read.
        shadowOf(getMainLooper()).idle();
        assertFalse(((Toolbar) editar.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menuItemEliminar).isVisible());
        assertEquals("Abono inicial", ((TextView) editar.findViewById(R.id.tvAbonoEditar)).getText().toString());

        // A token the server never issued serves as the expired one; a fresh list screen then
        // makes its request with it.
        manager.setCollectorToken("caducado");
        listar = start(ActivityAbonoListar.class, new Intent());
        expiredSessionRestartsOnce(listar);
    }

    // ---------------------------------------------------------------- helpers

    /** An active route with a client and a credit of 1000 at 10 % in 10 daily fees; returns the credit id. */
    private String setUp(LocalDate fecha, int inicial) throws IOException {
        session();
        return credit(client("Laura"), 1000, 10, 10, fecha, inicial);
    }

    /**
     * Opens a collector session valid 30 more days and keeps its bearer in token for the seeding
     * calls.
     */
    private void session() throws IOException {
        collectorSession(LocalDate.now().plusDays(30));
        token = collectorToken();
    }
}
