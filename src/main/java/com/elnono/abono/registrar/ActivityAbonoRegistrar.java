/*
 * Shows the data of one credit taken from Intent extras, prefills the payment field, checks the
 * entered amount against the pending balance and sends it with ABONO_REGISTRAR through Retrofit.
 * onCreate runs loadControls, which runs loadData; the fields filled there are later read by
 * validatePayment and by the callback in registerPayment. A successful registration ends with
 * RESULT_OK and a server rejection ends with RESULT_CANCELED. An HTTP 401 clears the task and
 * restarts MainActivity, and the success dialog can open PrintPaymentActivity with the payment id.
 */
package com.elnono.abono.registrar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ResponsePaymentRegister;
import com.elnono.print.PrintPaymentActivity;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityAbonoRegistrar extends AppCompatActivity {

    // ui
    private TextView tvID, tvCliente, tvApodo, tvValorCredito, tvFechaCredito, tvCuota;
    private TextView tvUltimoPago, tvSaldoCredito, tvCuotasPactadas;
    private EditText etAbono;
    private SweetAlertDialog dialog;
    private LinearLayout linearLayoutApodo;

    // var
    private String valorCredito, montoPagar, saldo, cuota, idCredito, fechaCredito;
    /**
     * This value is computed locally as saldoPendiente minus the amount sent; it is not read from
     * the server response.
     */
    private double nuevoSaldo; // saldo restante tras el abono
    /**
     * Holds the trimmed text set by validatePayment, and is the exact string sent to the server
     * and parsed again in the success callback.
     */
    private String abono;
    private String cuotasPactadas;
    private String nombreCliente;
    /**
     * This is the raw parsed CREDIT_BALANCE, whereas saldo holds only formatted display text. Both
     * the validation and the new balance use this raw value.
     */
    private double saldoPendiente;
    private String nombre;
    private String apellido;
    private NumberFormat nf;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views inflated by setContentView
        // pick it up.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abono_ingresar);
        setTitle(getString(R.string.title_activity_abono));
        loadControls();
    }


    /**
     * esta funcion carga el enlace entre la parte funcional y la parte grafica
     */
    private void loadControls() {

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        nf = NumberFormat.getInstance(Locale.getDefault());

        tvID = findViewById(R.id.textViewCreID);
        tvCliente = findViewById(R.id.tvAbonoCliente);
        tvApodo = findViewById(R.id.tvAbonoApodo);
        tvValorCredito = findViewById(R.id.tvAbonoValorCredito);
        tvFechaCredito = findViewById(R.id.tvAbonoFechaCredito);
        tvCuota = findViewById(R.id.tvAbonoValorCuota);
        tvUltimoPago = findViewById(R.id.tvAbonoFechaUltimoAbono);
        tvSaldoCredito = findViewById(R.id.tvAbonoSaldoCredito);
        tvCuotasPactadas = findViewById(R.id.tvAbonoCuotasPactadas);
        etAbono = findViewById(R.id.etAbonoValor);
        linearLayoutApodo = findViewById(R.id.LinearLayoutApodo);

        findViewById(R.id.btnRegistrarAbono).setOnClickListener(v -> validatePayment());

        loadData();
    }


    /**
     * Carga en pantalla los datos del credito recibidos por intent
     */
    private void loadData() {

        // loadData has no catch. The numeric extras must be present and parseable, because
        // Double.parseDouble throws on null or on bad text and onCreate would fail.
        montoPagar = getIntent().getStringExtra("SPEND_AMOUNT");
        nombre = getIntent().getStringExtra("client_name");
        apellido = getIntent().getStringExtra("CLIENT_LAST_NAME");
        nombreCliente = String.format("%s %s", nombre, apellido);
        String apodoCliente = getIntent().getStringExtra("CLIENT_APODO");
        valorCredito = nf.format(Double.parseDouble(getIntent().getStringExtra("CREDIT_VALUE")));
        cuota = nf.format(Double.parseDouble(getIntent().getStringExtra("CREDIT_VALUE_FEE")));
        saldo = nf.format(Double.parseDouble(getIntent().getStringExtra("CREDIT_BALANCE")));
        cuotasPactadas = getIntent().getStringExtra("CREDIT_PAID_FEES");

        // An empty nickname hides its whole row instead of showing an empty label.
        if (apodoCliente.isEmpty()) {
            linearLayoutApodo.setVisibility(View.GONE);
        } else
            tvApodo.setText(apodoCliente);


        fechaCredito = getIntent().getStringExtra("CREDIT_DATE");
        idCredito = getIntent().getStringExtra("CREDIT_ID");


        tvID.setText(String.format("ID : %s", idCredito));
        tvCliente.setText(nombreCliente);
        tvValorCredito.setText(valorCredito);
        tvFechaCredito.setText(fechaCredito);
        tvCuota.setText(cuota);
        tvUltimoPago.setText(getIntent().getStringExtra("CREDIT_ULTIMATE_PAY"));
        tvSaldoCredito.setText(saldo);
        tvCuotasPactadas.setText(cuotasPactadas);
        etAbono.setText(getIntent().getStringExtra("CREDIT_VALUE_FEE"));

        // This raw value is used both for the prefill choice below and for the check in
        // validatePayment.
        saldoPendiente = Double.parseDouble(getIntent().getStringExtra("CREDIT_BALANCE"));

        // si el saldo es menor que la cuota, se propone abonar el saldo
        double valorCuota = Double.parseDouble(getIntent().getStringExtra("CREDIT_VALUE_FEE"));

        // For example, a balance of 50 with a fee of 100 prefills "50.0", because %s of a double
        // prints Double.toString.
        if (saldoPendiente < valorCuota) {
            etAbono.setText(String.format("%s", saldoPendiente));
        }

        etAbono.requestFocus();
    }


    /**
     * Esta funcion verifica que el abono no sea  mayor al saldo pendiente
     * verifica que el abono no este vacio
     */
    private void validatePayment() {

        try {

            // An empty field sets an error, and text that cannot be parsed reaches the catch with
            // its own error. An amount equal to the balance is accepted, while one above it is
            // refused; for example, 150 against a balance of 100 is refused.
            abono = etAbono.getText().toString().trim();

            if (TextUtils.isEmpty(abono)) {
                etAbono.setError("Ingrese el abono.");
                etAbono.requestFocus();
            } else {

                double abonoPagar = Double.parseDouble(abono);

                if (abonoPagar > saldoPendiente) {
                    etAbono.setError("abono supera el saldo pendiente.");
                    etAbono.requestFocus();
                } else {
                    registerPayment();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            etAbono.setError("Ingrese un abono válido.");
            etAbono.requestFocus();
        }
    }

    /**
     * Registra el abono del credito en el servidor
     */
    private void registerPayment() {
        // abrir dialog
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // The progress dialog stays open until one of the callbacks changes its type and text.
        dialog.setContentText(getString(R.string.msg_registrando));
        dialog.show();

        String token = Token.getTokenCollector(this);
        // The token, idCredito and abono are sent as strings exactly as they are held.
        Call<ResponsePaymentRegister> call = ApiAdapter.getApiService().ABONO_REGISTRAR(token, idCredito, abono);
        call.enqueue(new Callback<ResponsePaymentRegister>() {
            @Override
            public void onResponse(Call<ResponsePaymentRegister> call, Response<ResponsePaymentRegister> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isStatus()) {
                            // For example, a balance of 500 and a payment of 100 give 400.0 in the
                            // message.
                            double nuevoAbono = Double.parseDouble(abono);
                            nuevoSaldo = (saldoPendiente - nuevoAbono);
                            String message = response.body().getMessage() + "<br>Nuevo saldo = " + nuevoSaldo;

                            dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            dialog.setContentText(message);
                            // The dialog is not cancelable, so the user must either continue,
                            // which finishes with RESULT_OK, or ask for the receipt.
                            dialog.setCancelable(false);
                            dialog.setConfirmButton(R.string.btn_continuar,
                                    sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    });

                            // The receipt button only starts the print screen and does not finish
                            // this activity, so the user comes back here afterwards.
                            dialog.setCancelButton("Recibo", sweetAlertDialog -> printClass(response.body().getId()));
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(response.body().getMessage());
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                setResult(RESULT_CANCELED);
                                finish();
                            });
                        }
                    } else {
                        // A successful HTTP reply with no body gets the generic connection
                        // message, and no listener is attached, so the activity stays open.
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                } else {

                    // A 401 is treated as an expired session. Any other HTTP error falls through
                    // to the generic connection message.
                    if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar),
                                sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    // cerrar las actividades de la tarea y volver a la principal
                                    finishAffinity();
                                    startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                });
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponsePaymentRegister> call, Throwable t) {
                // Network or conversion failures show the same generic message as a failed HTTP
                // reply and leave the activity open.
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(getString(R.string.connction_error));
                dialog.setConfirmText(getString(R.string.btn_aceptar));
            }
        });

    }


    /**
     * Abre la impresion del comprobante enviando el "id del pago"
     *
     * @param id ID del pago
     */
    private void printClass(String id) {
        // The payment id comes from the server response. This is not the credit id shown on this
        // screen.
        Intent intent = new Intent(getApplicationContext(), PrintPaymentActivity.class);
        intent.putExtra("PAYMENT_ID", id);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow of the action bar behaves like the back button, so it returns without
        // setting a result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


}
