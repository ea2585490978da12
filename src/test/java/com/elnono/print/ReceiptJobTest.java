/*
 * Follows a payment's receipt: a 200 payment on a seeded credit, a fine dated after it, and the
 * print screen opened with the payment id. It checks the receipt figures and the message shown
 * without permission. It then checks printing through a WebView when the print type flag is true
 * and the printer error when it is false. Last, it checks sharing the receipt as a PNG through a
 * chooser.
 */
package com.elnono.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.AppTestBase;
import com.elnono.R;
import com.elnono.system.AppUtils;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job C16: the receipt of a payment, printed through the WebView or the ESC/POS printer, and shared as an image. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptJobTest extends AppTestBase {

    @Test
    public void showsPrintsAndSharesTheReceipt() throws Exception {
        collectorSession(LocalDate.now().plusDays(30));
        String creditId = credit(client("Laura"), 1000, 10, 10, LocalDate.now().minusDays(3), 0);
        // The payment id returned by the server is the extra that opens the print screen.
        String paymentId = call(api.ABONO_REGISTRAR(collectorToken(), creditId, "200")).getId();
        // a fine registered after the payment is not part of that payment's receipt
        server.store().clock = Clock.offset(server.store().clock, Duration.ofMinutes(1));
        assertTrue(call(api.MULTA_REGISTRAR(collectorToken(), creditId, "50")).isStatus());

        PrintPaymentActivity print = start(PrintPaymentActivity.class, new Intent().putExtra("PAYMENT_ID", paymentId));
        TextView pendiente = print.findViewById(R.id.textViewTickedSaldoPendiente);
        // Pending is the previous balance minus the payment, 1,100 − 200 = 900; counting the later
        // 50 fine would give 950.
        idleUntil(() -> "900".equals(pendiente.getText().toString()));
        assertEquals("Laura Pérez", text(print, R.id.textViewTickedName));
        assertEquals("200", text(print, R.id.textViewTickedAbono));
        assertEquals("1,100", text(print, R.id.textViewTickedSaldoAnterior));
        assertEquals("200", text(print, R.id.textViewTickedTotalAbono));
        assertEquals("1,000", text(print, R.id.textViewTickedMontoPrestado));
        assertEquals("Diario", text(print, R.id.textViewTickedModalidad));

        // without permission the app asks for it in the settings
        print.findViewById(R.id.btnPrint).performClick();
        assertEquals(print.getString(R.string.habilitar_permisos), answer().getContentText());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        // With the print type true, printing goes through the WebView.
        manager.setTypePrint(true);
        // granted at the system prompt that the print button asked for: the receipt prints
        print.onRequestPermissionsResult(2113, new String[]{Manifest.permission.BLUETOOTH}, new int[]{PackageManager.PERMISSION_GRANTED});
        // No settings screen is started once the permission is granted.
        assertNull(shadowOf(print).getNextStartedActivity());
        // The print WebView is a private static field of AppUtils, read by reflection to get the
        // HTML loaded into it.
        Field f = AppUtils.class.getDeclaredField("printWebView");
        f.setAccessible(true);
        WebView page = (WebView) f.get(null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        shadowOf(page).performSuccessfulPageLoadClientCallbacks(); // hands the page to the print service
        assertTrue(html, html.contains("Sr(a). : Laura Pérez") && html.contains("Saldo pendiente : 900"));

        // With the print type false, printing takes the printer path, which shows an error when no
        // printer is connected.
        manager.setTypePrint(false);
        print.findViewById(R.id.btnPrint).performClick();
        SweetAlertDialog noPrinter = answer();
        assertEquals(SweetAlertDialog.ERROR_TYPE, noPrinter.getAlertType());
        assertEquals("Por favor active el Bluetooth y conecte una impresora.", noPrinter.getContentText());

        // Sharing wraps an ACTION_SEND of a PNG in a chooser, with the image Uri coming from the
        // app's file provider.
        print.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(print).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("com.elnono.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
