/*
 * Registers a new credit for a client whose details arrive as Intent extras. On creation,
 * loadControls binds the views and calls loadData, which shows the client, sets today's date and
 * calls loadJson to fetch the client's latest credit summary; fillData then reads the first
 * element of that list to prefill the form and to show the active-credits link. The save menu item
 * runs clickSaved, which validates the input, checks the initial payment against amount plus
 * interest, and sends the registration using the token, client id, order number, date and modality
 * kept in fields. The single dialog field is reused for the loading, summary and save dialogs, and
 * each new dialog replaces the reference to the previous one. An HTTP 401 clears the task stack
 * and opens MainActivity.
 */
package com.elnono.credito.registrar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.models.ArrayCredit;
import com.elnono.models.Credit;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.google.android.material.textfield.TextInputEditText;
import com.orhanobut.logger.Logger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import jrizani.jrspinner.JRSpinner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCreditoRegistrar extends AppCompatActivity {
    //VARIABLES
    private String token, creditosActivos, montoPrestado, montoPagar, montoAbonado, saldoPendiente, idCliente, numeroOrden, fecha;
    private TextView tvNombre, tvApellido, tvDireccion, tvTelefono, tvCreditosActivos, tvApodo;
    private TextInputEditText etMonto, etTiempo, etPorcentaje, etFecha, etAbonoInicial;
    /**
     * Shared by loadJson, moreCredit and clickSaved, so the callbacks act on whichever dialog was
     * created last.
     */
    private SweetAlertDialog dialog;
    /**
     * Holds the credits returned by the latest-credit request; only element 0 is ever read.
     */
    private ArrayList<Credit> arrayList;
    private JRSpinner spinnerModalidad;
    /**
     * Index into the R.array.modelidad items, changed by spinner clicks and by fillData, and sent
     * to the API unchanged as an int.
     */
    private int modalidad = 0;
    private Calendar calendar;
    /**
     * Today's date taken in loadData, with mes zero-based as Calendar.MONTH returns it; the date
     * picker listener does not change these, so they only seed the picker.
     */
    private int dia, mes, anno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credito_registrar);
        //CONFIG
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.register_credit));
        // Starts the chain loadControls, then loadData, then loadJson; each step needs the views
        // or fields the previous one set.
        this.loadControls();
    }

    //------------------------------------------------------------------------METHODS
    private void loadControls() {
        //LINK
        tvNombre = findViewById(R.id.tvCreditoNombre);
        tvApellido = findViewById(R.id.tvCreditoApellido);
        tvDireccion = findViewById(R.id.tvCreditoDireccion);
        tvApodo = findViewById(R.id.textViewVentaApodo);
        tvTelefono = findViewById(R.id.tvCreditoTelefono);
        etMonto = findViewById(R.id.etCreditoMonto);
        etTiempo = findViewById(R.id.etCreditoTiempo);
        etPorcentaje = findViewById(R.id.etCreditoPorcentaje);
        etAbonoInicial = findViewById(R.id.etCreditoAbonoInicial);

        findViewById(R.id.ibCreditoRegistrarFecha).setOnClickListener(view -> this.selectDate());
        etFecha = findViewById(R.id.etCreditoRegistrarFecha);

        tvCreditosActivos = findViewById(R.id.tvCreditosActivos);
        // Opens the summary dialog, whose fields are filled by fillData before this view is made
        // visible.
        tvCreditosActivos.setOnClickListener(view -> this.moreCredit());

        calendar = Calendar.getInstance();

        spinnerModalidad = findViewById(R.id.spinnerModalidad);

        String[] modalidadSpinner = this.getResources().getStringArray(R.array.modelidad);
        spinnerModalidad.setItems(modalidadSpinner);
        // Selects the initial index 0 until fillData replaces it with the last credit's modality.
        spinnerModalidad.select(modalidad);

        spinnerModalidad.setOnItemClickListener(position -> {
            this.modalidad = position;
            System.out.println(modalidad);
        });

        //CONFIG
        tvCreditosActivos.setVisibility(View.GONE);
        this.loadData();
    }

    private void moreCredit() {
        // Formats with the device locale, so 1500.5 shows as "1,500.5" under an English locale and
        // "1.500,5" under a Spanish one.
        NumberFormat formato = NumberFormat.getInstance(Locale.getDefault());

        dialog = new SweetAlertDialog(ActivityCreditoRegistrar.this, SweetAlertDialog.NORMAL_TYPE);
        View alertView = LayoutInflater.from(ActivityCreditoRegistrar.this).inflate(R.layout.layout_creditos_activos, null);

        EditText etCreditosActivos = alertView.findViewById(R.id.etCreditoCreditosActivos);
        EditText etMontoPrestado = alertView.findViewById(R.id.etCreditoMontoPrestado);
        EditText etMontoPagar = alertView.findViewById(R.id.etCreditoMontoPagar);
        EditText etTotalAbonado = alertView.findViewById(R.id.etCreditoTotalAbonado);
        EditText etSaldoPendiente = alertView.findViewById(R.id.etCreditoSaldoPendiente);

        etCreditosActivos.setText(creditosActivos);
        // Each amount is parsed from its API string and then reformatted, so the API values must
        // be numeric text.
        etMontoPrestado.setText(formato.format(Double.parseDouble(montoPrestado)));
        etMontoPagar.setText(formato.format(Double.parseDouble(montoPagar)));
        etTotalAbonado.setText(formato.format(Double.parseDouble(montoAbonado)));
        etSaldoPendiente.setText(formato.format(Double.parseDouble(saldoPendiente)));
        dialog.setCustomView(alertView);
        dialog.setConfirmText(getString(R.string.btn_aceptar));
        dialog.show();
    }

    private void loadData() {
        //CONFIG
        this.token = Token.getTokenCollector(this);

        // An empty nickname hides its view; otherwise it is shown in parentheses, so a nickname
        // Flaco displays as "(Flaco)".
        if (getIntent().getStringExtra("CLIENT_APODO").isEmpty()) {
            tvApodo.setVisibility(View.GONE);
        } else {
            tvApodo.setText("(" + getIntent().getStringExtra("CLIENT_APODO") + ")");
        }

        // idCliente must be set here before loadJson and clickSaved, since both send it to the
        // API.
        this.idCliente = getIntent().getStringExtra("client_id");
        tvNombre.setText(getIntent().getStringExtra("client_name"));
        tvApellido.setText(getIntent().getStringExtra("CLIENT_LAST_NAME"));
        tvDireccion.setText(getIntent().getStringExtra("CLIENT_ADDRESS"));
        tvTelefono.setText(getIntent().getStringExtra("CLIENT_PHONE"));

        this.dia = calendar.get(Calendar.DAY_OF_MONTH);
        this.mes = calendar.get(Calendar.MONTH);
        this.anno = calendar.get(Calendar.YEAR);
        // The date string has no zero padding: for day 5 of the month whose zero-based index is 2,
        // the text is the year followed by "-3-5".
        fecha = anno + "-" + (mes + 1) + "-" + dia;
        etFecha.setText(fecha);
        // Runs after token and idCliente are set, because the request reads both.
        this.loadJson();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home acts as back and the save item runs the validation; both still fall through to the
        // superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.menuItemGuardar:
                clickSaved();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectDate() {
        DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
            //AÑO/MES/DIA
            fecha = year + "-" + (month + 1) + "-" + dayOfMonth;
            etFecha.setText(fecha);
        };

        // The picker always opens on the date captured in loadData, not on a date picked earlier.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, anno, mes, dia);
        datePickerDialog.show();
    }

    private void loadJson() {
        // The progress dialog cannot be cancelled, so the user waits until the callback changes or
        // dismisses it.
        dialog = new SweetAlertDialog(ActivityCreditoRegistrar.this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        try {
            // Retrofit's enqueue runs the request off the main thread and, on Android, delivers
            // these callbacks on the main thread, so they can touch views directly.
            ApiAdapter.getApiService().CREDITO_ULTIMO(token, idCliente).enqueue(new Callback<ArrayCredit>() {
                @Override
                public void onResponse(@NonNull Call<ArrayCredit> call, @NonNull Response<ArrayCredit> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                //noinspection ConstantConditions
                                dialog.dismiss();
                                // Copies the credits before fillData reads element 0.
                                arrayList = new ArrayList<>(response.body().getCredits());
                                fillData();
                            } else {
                                //noinspection ConstantConditions
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else if (response.code() == 401) {
                        //noinspection ConstantConditions
                        dialog.dismiss();
                        // On 401, finishAffinity closes this task's activities and MainActivity is
                        // started fresh, with no confirmation step.
                        finishAffinity();
                        startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                    } else {
                        //noinspection ConstantConditions
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ArrayCredit> call, @NonNull Throwable t) {
                    //noinspection ConstantConditions
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    // Here confirming closes this screen, unlike the false-status and HTTP-error
                    // branches.
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> finish());
                }
            });
        } catch (Exception e) {
            //noinspection ConstantConditions
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(getString(R.string.connction_error));
            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> finish());
        }
    }

    private void fillData() {
        try {
            // An empty list or a non-numeric count throws; the catch only prints the trace, so the
            // form stays blank and numeroOrden stays unset.
            int creditos = Integer.parseInt(arrayList.get(0).getCreditosActivos());
            this.numeroOrden = arrayList.get(0).getNumeroOrden();
            if (creditos <= 0) {
                tvCreditosActivos.setVisibility(View.GONE);
            } else {
                tvCreditosActivos.setVisibility(View.VISIBLE);
                creditosActivos = arrayList.get(0).getCreditosActivos();
                montoPrestado = arrayList.get(0).getMontoPrestado();
                montoPagar = arrayList.get(0).getMontoTotalPagar();
                montoAbonado = arrayList.get(0).getMontoAbonado();
                saldoPendiente = arrayList.get(0).getSaldoPendiente();
            }

            //LLENAR DATOS DEL ULTIMO CREDITO
            if (!arrayList.get(0).getMontoUltimoCredito().equals("0")) {
                String tiempo = String.valueOf(arrayList.get(0).getTiempoUltimoCredito());
                this.modalidad = arrayList.get(0).getModalidad();
                etMonto.setText(arrayList.get(0).getMontoUltimoCredito());
                etTiempo.setText(tiempo);
                etPorcentaje.setText(arrayList.get(0).getPorcentajeUltimoCredito());
                etAbonoInicial.setText("0");
                // Selects the stored modality so the spinner matches the value that will be sent.
                spinnerModalidad.select(modalidad);
                //CURSOR AL FINAL DEL MONTO
                etMonto.setSelection(Objects.requireNonNull(etMonto.getText()).length());
            }
            // Focus goes to the amount field in both cases.
            etMonto.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickSaved() {
        try {

            String monto = Objects.requireNonNull(etMonto.getText()).toString().trim();
            String tiempo = Objects.requireNonNull(etTiempo.getText()).toString().trim();
            String porcentaje = Objects.requireNonNull(etPorcentaje.getText()).toString().trim();
            String abono = String.valueOf(etAbonoInicial.getText()).trim();
            System.out.println(modalidad);
            // A blank initial payment is sent as "0" and also passes the total check below.
            if (abono.isEmpty()) {
                abono = "0";
            }

            // Checks run in order and stop at the first failing field, which gets focus and an
            // error; later fields are not checked.
            if (monto.isEmpty()) {
                etMonto.requestFocus();
                etMonto.setError(getString(R.string.complete_fields));
            } else if (Integer.parseInt(monto) <= 0) {
                etMonto.requestFocus();
                etMonto.setError(getString(R.string.msg_error_monto_cero));
            } else if (tiempo.isEmpty()) {
                etTiempo.requestFocus();
                etTiempo.setError(getString(R.string.complete_fields));
            } else if (Integer.parseInt(tiempo) <= 0) {
                etTiempo.requestFocus();
                etTiempo.setError(getString(R.string.msg_error_tiempo_cero));
            } else if (porcentaje.isEmpty()) {
                etPorcentaje.requestFocus();
                etPorcentaje.setError(getString(R.string.complete_fields));
            } else {
                // Amount plus interest, e.g. amount 1000 and percentage 20 give 1000 + 1000 × 0.2
                // = 1200; an initial payment of 1300 is refused, while 1200 is accepted.
                double total = Double.parseDouble(monto) + (Double.parseDouble(monto) * (Double.parseDouble(porcentaje) / 100));
                if (Double.parseDouble(abono) > total) {
                    etAbonoInicial.requestFocus();
                    etAbonoInicial.setError("Abono inicial supera lo prestado");
                } else {
                    Logger.d(idCliente + "_" + monto + "_" + tiempo + "_" + porcentaje + "_" + fecha + "_" + numeroOrden + "_" + abono + "_" + modalidad);
                    dialog = new SweetAlertDialog(ActivityCreditoRegistrar.this, SweetAlertDialog.PROGRESS_TYPE);
                    dialog.setContentText(getString(R.string.msg_registrando));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // Sends the values exactly as typed, together with the fecha from loadData or
                    // the picker and the numeroOrden from fillData.
                    ApiAdapter.getApiService().CREDITO_REGISTRAR(token, idCliente, monto, tiempo, porcentaje, fecha, numeroOrden, abono, modalidad).enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    if (response.body().isStatus()) {
                                        //noinspection ConstantConditions
                                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        dialog.setContentText(response.body().getMessage());
                                        // RESULT_OK tells the starting activity that a credit was
                                        // registered before this screen closes.
                                        dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {
                                            sweetAlertDialog.dismiss();
                                            setResult(RESULT_OK);
                                            finish();
                                        });
                                    } else {
                                        //noinspection ConstantConditions
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        // A false status shows the server's own message and keeps
                                        // the form so it can be corrected and saved again.
                                        dialog.setContentText(response.body().getMessage());
                                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                                    }
                                }
                            } else if (response.code() == 401) {
                                //noinspection ConstantConditions
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.expired_session));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finishAffinity();
                                    startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                });
                            } else {
                                //noinspection ConstantConditions
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable e) {
                            //noinspection ConstantConditions
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    });

                }
            }
        } catch (Exception e) {
            // A parse failure comes before the progress dialog: the message then gets a dialog of
            // its own instead of the dismissed one created last.
            if (dialog == null || !dialog.isShowing()) dialog = new SweetAlertDialog(this);
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            // Shows the raw exception text, e.g. what NumberFormatException reports for an input
            // such as "12.5".
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
            dialog.show();
        }
    }
}
