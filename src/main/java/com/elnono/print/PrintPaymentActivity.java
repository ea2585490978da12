/*
 * Loads one loan payment receipt from the server for the payment id passed in the intent, shows it
 * on screen, and lets the user share it as an image or print it. onCreate applies the theme and
 * calls loadControls, which binds the views, wires pull-to-refresh and the share and print
 * buttons, and calls loadJson. The request callback in loadJson hands the ticket to loadData,
 * which formats each value into the string fields. printBill1 (ESC/POS over Bluetooth) and print
 * (HTML through a WebView) read those same fields, so printing before a successful load writes the
 * text "null". The print button goes through getPermissions, and onRequestPermissionsResult calls
 * it again after a grant.
 */
package com.elnono.print;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ticket.Ticket;
import com.elnono.models.ticket.TicketResponse;
import com.elnono.system.AppUtils;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrintPaymentActivity extends AppCompatActivity {

    /**
     * One field holds several dialogs: loadJson's progress dialog, which its callback turns into a
     * message dialog, and the error dialogs that printBill1 creates later in its place.
     */
    private SweetAlertDialog dialog;
    private SessionManager manager;
    /**
     * Formats amounts with the device locale's grouping, so 1500000.5 shows as "1,500,000.5" under
     * an English locale and "1.500.000,5" under a Spanish one.
     */
    private NumberFormat nf;

    private SwipeRefreshLayout srTicket;
    private LinearLayout linearLayoutTicket;

    private TextView tvClientName, tvAbono, tvSaldoAnterior, tvSaldoPendiente, tvRegistrado, tvFechaInicial, tvFechaFinal, tvMontoPrestado, tvMontoPagar, tvCuotasPactadas, tvCuotaPagada, tvCuotasAtrasadas, tvImpreso, tvNameRoute, tvPhoneRoute, tvTickedTotalAbono, tvModalidad, tvValorCuota;
    /**
     * Static, so the socket and stream outlive any single activity instance; onDestroy closes them
     * when the socket is set.
     */
    private static BluetoothSocket btsocket;
    private static OutputStream outputStream;
    /**
     * Display strings filled by loadData; both print paths and the screen read these same values,
     * so they match what the user sees.
     */
    private String name, abono, saldoAnterior, saldoPendiente, totalAbonado, fechaInicial, fechaFinal, prestado, montoPagar, cuotasPactadas, cuotasAtrasadas, cuotaPagada, impreso, ruta, tel, nameRoute, phoneRoute, modalidad, valorCuota;
    private String idAbono, fechaRegistro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(new Theme(this).getThemeCollector());
        setContentView(R.layout.activity_print_payment);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Recibo");
        loadControls();
    }

    private void loadControls() {
        manager = new SessionManager(this);
        nf = NumberFormat.getInstance(Locale.getDefault());
        // With no PAYMENT_ID extra the request is still sent, asking the server for payment "0".
        idAbono = getIntent().getStringExtra("PAYMENT_ID") != null ? getIntent().getStringExtra("PAYMENT_ID") : "0";

        tvClientName = findViewById(R.id.textViewTickedName);
        tvAbono = findViewById(R.id.textViewTickedAbono);
        tvSaldoAnterior = findViewById(R.id.textViewTickedSaldoAnterior);
        tvSaldoPendiente = findViewById(R.id.textViewTickedSaldoPendiente);
        tvRegistrado = findViewById(R.id.textViewTickedFechaRegistro);
        tvFechaInicial = findViewById(R.id.textViewTickedFechaInicial);
        tvFechaFinal = findViewById(R.id.textViewTickedFechaFinal);
        tvMontoPrestado = findViewById(R.id.textViewTickedMontoPrestado);
        tvMontoPagar = findViewById(R.id.textViewTickedMontoPagar);
        tvCuotasPactadas = findViewById(R.id.textViewTickedCuotasPactadas);
        tvCuotaPagada = findViewById(R.id.textViewTickedCuotaPagada);
        tvImpreso = findViewById(R.id.textViewTickedImpreso);
        tvNameRoute = findViewById(R.id.textViewTickedNameRuta);
        tvPhoneRoute = findViewById(R.id.textViewTickedTelefono);
        srTicket = findViewById(R.id.srTicket);
        tvTickedTotalAbono = findViewById(R.id.textViewTickedTotalAbono);
        tvCuotasAtrasadas = findViewById(R.id.textViewTickedCuotaAtrasos);
        tvValorCuota = findViewById(R.id.textViewTickedValorCuota);
        tvModalidad = findViewById(R.id.textViewTickedModalidad);

        // A pull re-runs the whole load, so the ticket is fetched again and every field is
        // overwritten.
        srTicket.setOnRefreshListener(this::loadJson);

        // Printing is gated by the permission check, which then picks the print path.
        findViewById(R.id.btnPrint).setOnClickListener(view -> getPermissions());

        findViewById(R.id.btnShare).setOnClickListener(view -> sharedTicket());

        // This layout is the area captured as an image when sharing.
        linearLayoutTicket = findViewById(R.id.linearLayoutTicket);
        loadJson();
    }

    private void loadJson() {
        try {
            // The swipe spinner is stopped at once because the modal progress dialog takes over
            // the loading indication.
            srTicket.setRefreshing(false);
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setCanceledOnTouchOutside(false);
            // Not cancelable, so the screen stays blocked until a callback either dismisses the
            // dialog or turns it into a message with a confirm button.
            dialog.setCancelable(false);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();
            ApiAdapter.getApiService().TICKET(Token.getTokenCollector(this), this.idAbono).enqueue(new Callback<TicketResponse>() {
                @Override
                public void onResponse(@NonNull Call<TicketResponse> call, @NonNull Response<TicketResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // A reply with status false keeps the same dialog open and shows
                                // the server's own message in it.
                                if (response.body().getStatus()) {
                                    dialog.dismiss();
                                    loadData(response.body().getTicket());
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            } else {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // HTTP 401 means the token is no longer accepted; confirming clears
                            // the whole task with finishAffinity and starts MainActivity, so the
                            // user cannot go back into this screen.
                            if (response.code() == 401) {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.expired_session));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finishAffinity();
                                    startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                });
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TicketResponse> call, @NonNull Throwable e) {
                    // Covers network errors and replies that could not be converted into a
                    // TicketResponse; the progress dialog becomes a connection-error message.
                    e.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or queueing the request; the progress dialog
            // may then remain shown.
            e.printStackTrace();
        }
    }

    /**
     * Converts one Ticket into the display strings, adjusts the late-installment count against the
     * installments still pending, and then writes everything to the views at once.
     */
    private void loadData(Ticket data) {
        nameRoute = manager.getRouteName();
        phoneRoute = manager.getRoutePhone();
        String pay = data.getLleva();
        // The "+" prefix marks extra paid installments. Double.parseDouble accepts a leading '+',
        // so "+0.5" parses to 0.5 and is hidden, while "+2" stays; a null value gives "+null" and
        // throws.
        String remain = String.format("+%s", data.getCon());

        modalidad = AppUtils.getModalidad(data.getModalidad());
        tvModalidad.setText(modalidad);

        // Example: lleva "5" and con "2" make cuotaPagada "5 +2"; con "0" makes it "5 " with a
        // trailing space.
        if (remain.equals("+0") || Double.parseDouble(remain) < 1) {
            remain = "";
        }

        name = String.format("%s %s", data.getNombre(), data.getApellido());
        // Double.parseDouble throws on a null or non-numeric amount. The exception is caught in
        // onResponse after the progress dialog has been dismissed, so fields set before the
        // failing one stay on screen.
        abono = String.format("%s", nf.format(Double.parseDouble(data.getMontoAbonado())));
        saldoAnterior = String.format("%s", nf.format(Double.parseDouble(data.getSaldoAnterior())));
        saldoPendiente = String.format("%s", nf.format(Double.parseDouble(data.getSaldoPendiente())));
        totalAbonado = String.format("%s", nf.format(Double.parseDouble(data.getTotalAbonado())));
        fechaRegistro = data.getFechaRegistro();
        fechaInicial = data.getFechaCredito();
        fechaFinal = data.getFechaFinal();
        prestado = String.format("%s", nf.format(Double.parseDouble(data.getPrestado())));
        montoPagar = String.format("%s", nf.format(Double.parseDouble(data.getTotalPagar())));
        valorCuota = String.format("%s", nf.format(Double.parseDouble(data.getCuota())));
        cuotasPactadas = data.getTiempo();
        cuotasAtrasadas = data.getAtrasos();
        cuotaPagada = String.format("%s %s", pay, remain);
        impreso = data.getImpreso();
        // ruta and tel are used on screen only; printBill1 builds its own route and phone lines
        // from nameRoute and phoneRoute.
        ruta = String.format("ElnoNo ruta %s", nameRoute);
        tel = String.format("Tel. %s", phoneRoute);

        // Installments still owed. Example: 30 agreed minus 25 paid gives 5. A non-numeric count
        // throws here, after the amount fields are already set.
        double pendientes = Double.parseDouble(cuotasPactadas) - Double.parseDouble(pay);
        double atrasados = Double.parseDouble(cuotasAtrasadas);

        // A negative delay is shown as 0; because atrasados itself keeps the negative value, the
        // block below is skipped.
        if (atrasados < 0) {
            cuotasAtrasadas = "0";
        }

        // Capped and highlighted only from 3 late installments up. Example: 7 late with 5 pending
        // shows "5" in the alert color. 4 late with 0 pending shows "0" in the normal color. 2
        // late shows "2" unchanged.
        if (atrasados >= 3) {
            if (atrasados > pendientes) {
                cuotasAtrasadas = String.valueOf((int) pendientes);
            }
            if (pendientes > 0) {
                tvCuotasAtrasadas.setTextColor(getResources().getColor(R.color.color_alert2));
            }
        }

        // The views are written only after all parsing succeeds, so a parse failure leaves these
        // views with their previous values.
        tvClientName.setText(name);
        tvAbono.setText(abono);
        tvSaldoAnterior.setText(saldoAnterior);
        tvSaldoPendiente.setText(saldoPendiente);
        tvTickedTotalAbono.setText(totalAbonado);
        tvRegistrado.setText(fechaRegistro);
        tvFechaInicial.setText(fechaInicial);
        tvFechaFinal.setText(fechaFinal);
        tvMontoPrestado.setText(prestado);
        tvMontoPagar.setText(montoPagar);
        tvCuotasPactadas.setText(cuotasPactadas);
        tvCuotasAtrasadas.setText(cuotasAtrasadas);
        tvCuotaPagada.setText(cuotaPagada);
        tvImpreso.setText(impreso);
        tvNameRoute.setText(ruta);
        tvPhoneRoute.setText(tel);
        tvValorCuota.setText(valorCuota);
    }

    /**
     * A millisecond timestamp keeps each shared image name distinct from earlier ones.
     */
    private void sharedTicket() {
        String fileName = "IMG_" + System.currentTimeMillis();
        AppUtils.sharedView(this, linearLayoutTicket, fileName);
    }

    /**
     * Asks for permissions only when Bluetooth and coarse location are both denied; if either one
     * is granted, it goes straight to printing.
     */
    private void getPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Each branch requests only the permission whose rationale is due, and both use code
            // 2113, which onRequestPermissionsResult does not check.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 2113);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2113);
            } else {
                // Reached when no rationale is due for either permission, which per Android
                // includes the first ever request, so the user is sent to the app's settings
                // screen instead of a system prompt.
                SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(getString(R.string.habilitar_permisos));
                dialog.setCancelText(getString(R.string.btn_cancelar));
                dialog.setConfirmButton("Ir", sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    AppUtils.openPermissionSetting(this);
                });
                dialog.show();
            }
        } else {
            // The session setting chooses the printer: true uses the system print dialog through a
            // WebView, false sends ESC/POS to a Bluetooth printer.
            if (manager.getTypePrint()) {
                print(); // otra print webview
            } else {
                printBill1(); // print bluetooth
            }
        }
    }

    /**
     * Prints the receipt on the first paired Bluetooth printer; a missing or unconnected device
     * shows the same error message.
     */
    protected void printBill1() {
        try {
            DeviceConnection connection = BluetoothPrintersConnections.selectFirstPaired();
            if (connection != null) {
                if (connection.isConnected()) {
                    // The arguments are 203 dpi, a 48 mm print width and 32 characters per line,
                    // so longer lines such as the client name wrap across several lines.
                    EscPosPrinter printer = new EscPosPrinter(connection, 203, 48f, 32);
                    // In the library's markup each printed line starts with an alignment tag ([L],
                    // [C] or [R]), and [R] inside a line pushes the value to the right edge.
                    // "[L]\n" prints a blank separator line.
                    printer.printFormattedText("[C]<font size='normal'>RECIBO DE PAGO</font>\n" +
                            "[L]\n[L]" +
                            "<font size='normal'>Sr(a). : [C] " + this.name + "</font>\n" +
                            "[L]\n[L]" +
                            "<b><font size='normal'>Abono :[R]" + this.abono + "</font></b>\n" +
                            "[L]<font size='normal'>Saldo anterior :[R]" + this.saldoAnterior + "</font>\n" +
                            "[L]<font size='normal'>Saldo pendiente : [R]" + this.saldoPendiente + "</font>\n" +
                            "[L]<font size='normal'>Total abonado : [R]" + this.totalAbonado + "</font>\n" +
                            "[L]\n[L]" +
                            "<font size='normal'>Monto prestado : [R]" + this.prestado + "</font>\n" +
                            "[L]<font size='normal'>Monto pagar : [R]" + this.montoPagar + "</font>\n" +
                            "[L]<font size='normal'>Modalidad : [R]" + this.modalidad + "</font>\n" +
                            "[L]<font size='normal'>Valor cuota : [R]" + this.valorCuota + "</font>\n" +
                            "[L]<font size='normal'>Cuotas pactadas : [R]" + this.cuotasPactadas + "</font>\n" +
                            "[L]<font size='normal'>Cuota pagada : [R]" + this.cuotaPagada + "</font>\n" +
                            "[L]<font size='normal'>Cuotas atrasadas : [R]" + this.cuotasAtrasadas + "</font>\n" +
                            "[L]\n[L]" +
                            "<font size='normal'>F. inicial : " + this.fechaInicial + "</font>\n" +
                            "[L]<font size='normal'>F. final : " + this.fechaFinal + "</font>\n" +
                            "[L]\n[L]" +
                            "<font size='normal'>Impreso : " + this.impreso + "</font>\n" +
                            "[L]<font size='normal'>ElnoNo Ruta " + this.nameRoute + "</font>\n" +
                            "[L]<font size='normal'>Tel. : " + this.phoneRoute + "</font>\n" +
                            "[L]\n[C]<font size='normal'>**Exija su comprobante de pago**</font>\n"
                    );
                } else {
                    // Replaces the reference to the progress dialog; the earlier dialog was
                    // already dismissed or confirmed by then.
                    dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    dialog.setContentText("Por favor active el Bluetooth y conecte una impresora.");
                    dialog.show();
                }
            } else {
                dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                dialog.setContentText("Por favor active el Bluetooth y conecte una impresora.");
                dialog.show();
            }
        } catch (EscPosConnectionException | EscPosBarcodeException | EscPosEncodingException |
                 EscPosParserException e) {
            // Only the printer library's checked exceptions are caught here; their message is
            // shown to the user as is.
            e.printStackTrace();
            dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.show();
        }
    }

    /**
     * Builds a centered HTML receipt from the same fields as the Bluetooth version. This version
     * has no route or phone lines, and it shows the loan dates before the amounts.
     */
    private void print() {
        String html = "<center>" + "Sr(a). : " + this.name + "<br>" +
                "--------------------------------------------------<br>" +
                "Abono : " + this.abono + "<br>" +
                "--------------------------------------------------<br>" +
                "Saldo anterior : " + this.saldoAnterior + "<br>" +
                "Saldo pendiente : " + this.saldoPendiente + "<br>" +
                "Total abonado : " + this.totalAbonado + "<br>" +
                "--------------------------------------------------<br>" +
                "Fecha inicial : " + this.fechaInicial + "<br>" +
                "Fecha final : " + this.fechaFinal + "<br>" +
                "Monto prestado : " + this.prestado + "<br>" +
                "Monto pagar : " + this.montoPagar + "<br>" +
                "Modalidad : " + this.modalidad +"<br>" +
                "Valor cuota : " + this.valorCuota +"<br>" +
                "Cuotas pactadas : " + this.cuotasPactadas +"<br>" +
                "Cuota pagada : " + this.cuotaPagada + "<br>" +
                "Cuotas atrasadas : " + this.cuotasAtrasadas + "<br>" +
                "--------------------------------------------------<br>" +
                "Impreso : " + this.impreso + "</center>";

        // The string is wrapped in a StringBuilder for AppUtils.doWebViewPrint, and "RECIBO DE
        // PAGO" is passed as the print title.
        AppUtils.doWebViewPrint(new StringBuilder(html), "RECIBO DE PAGO", this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers no results
        // The request comes from the print button, so a grant goes on to print.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // getPermissions checks both permissions again; with one now granted, its "both
            // denied" test fails and it prints. Example: Bluetooth granted while location is still
            // denied still prints.
            getPermissions();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow behaves like the back button and returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The guard checks only the socket, so the stream must be set whenever the socket is.
        // Nulling the static socket stops a later instance's onDestroy from closing it a second
        // time.
        super.onDestroy();
        try {
            if (btsocket != null) {
                outputStream.close();
                btsocket.close();
                btsocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
