/*
 * Loads one credit from the server by the id in the launching intent, fills editable fields with
 * it, and lets the user save changes or delete the credit. onCreate sets the theme and layout,
 * then loadControls binds the views and calls loadJson, whose callback hands the first returned
 * record to loadData to fill the fields and arm the date picker. The menu routes to savedData,
 * which validates and then confirms before editCredit sends the request, and to deleteInfo, which
 * confirms and then sends the delete. All network steps share the one dialog field, which
 * callbacks change in place from progress to result. On success the activity finishes with result
 * code 1 after an edit or 2 after a delete, and a 401 closes the stack with finishAffinity and
 * opens MainActivity.
 */
package com.elnono.credito.editar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.models.ArrayCreditDay;
import com.elnono.models.CreditDay;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Objects;

import jrizani.jrspinner.JRSpinner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCreditoEditar extends AppCompatActivity {

    /**
     * Opens the date picker, but its click listener is attached only in loadData, so until the
     * credit has loaded a tap does nothing.
     */
    private ImageButton btnFecha;

    /**
     * Single dialog shared by loading, saving and deleting; each flow either replaces it or
     * changes its type in place, and the async callbacks act on whatever dialog the field holds
     * when they run.
     */
    private SweetAlertDialog dialog;

    private JRSpinner spinnerModalidad;

    /**
     * Index into the spinner items: starts at 0, is overwritten by the server value in loadData
     * and by user picks, and is sent unchanged by editCredit.
     */
    private int modalidad = 0;

    private TextView tvNombre, tvApellido, tvApodo;

    private TextInputEditText etCapital, tvFecha, etAbono;

    private EditText etTiempo, etPorcentaje;

    /**
     * Hold the server values after loadData; savedData overwrites them with the trimmed field text
     * before editCredit reads them.
     */
    private String abonoInicial, idCredito, token;

    /**
     * idAbono comes only from the server record and is never edited, so editCredit sends back the
     * value that was loaded.
     */
    private String capital, tiempo, porcentaje, fecha, idAbono;

    /**
     * Seed for the date picker; mes is zero-based as DatePickerDialog expects, and all three stay
     * 0 when the loaded date is null.
     */
    private int dia, mes, anno;

    /**
     * Copy of the server list; only element 0 is ever read.
     */
    private ArrayList<CreditDay> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Configuracion de colores
        // The theme has to be set before super.onCreate and setContentView, or the views are
        // inflated with the default theme.
        setTheme(new Theme(this).getThemeCollector());

        super.onCreate(savedInstanceState);

        //Se inicializa el contenido
        setContentView(R.layout.activity_credito_editar);

        //Título de la pantalla
        setTitle("Crédito editar");

        // Must run after setContentView, since it looks up views in the inflated layout.
        loadControls();

    }

    private void loadControls() {

        //Agregar el icono de regresar a la pantalla principal
        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException if the current theme provides no action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        //Obtener el Token de usuario
        token = Token.getTokenCollector(this);

        //Controles de la interfaz
        tvNombre = findViewById(R.id.tvCreditoEditarNombre);

        tvApellido = findViewById(R.id.tvCreditoEditarApellido);

        tvApodo = findViewById(R.id.tvEditarCreditoApodo);

        etCapital = findViewById(R.id.etCreditoEditarMonto);

        etTiempo = findViewById(R.id.etCreditoEditarTiempo);

        etPorcentaje = findViewById(R.id.etCreditoEditarPorcentaje);

        etAbono = findViewById(R.id.etCreditoEditarAbono);

        btnFecha = findViewById(R.id.btnCreditoEditarFecha);

        // Credit id passed by the launching screen; it is used for the load, edit and delete
        // requests alike.
        idCredito = getIntent().getStringExtra("CREDIT_ID");

        tvFecha = findViewById(R.id.etCreditoEditarFecha);

        spinnerModalidad = findViewById(R.id.spinnerModalidad);

        String[] items = getResources().getStringArray(R.array.modelidad);

        spinnerModalidad.setItems(items);

        // Shows index 0 until loadData selects the mode returned by the server.
        spinnerModalidad.select(modalidad);

        // Only stores the chosen index; nothing is sent until the user saves.
        spinnerModalidad.setOnItemClickListener(i -> {
            modalidad = i;
            System.out.println(modalidad);
        });

        //Carga la información del crédito desde el servidor
        loadJson();

    }

    private void loadJson() {

        //Configura el dialogo de incio
        try {

            // Progress dialog stays up while the request runs; each callback branch either
            // dismisses it or turns it into a message.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();

            //ENDPOINT para acceder a la Api
            Call<ArrayCreditDay> apiCall = ApiAdapter.getApiService().LISTAR_CREDITO(token, idCredito);

            // Retrofit runs the call asynchronously and delivers these callbacks on the main
            // thread, so views can be touched here.
            apiCall.enqueue(new Callback<ArrayCreditDay>() {
                @Override
                public void onResponse(@NonNull Call<ArrayCreditDay> call, @NonNull Response<ArrayCreditDay> response) {

                    //Valida petición

                    if (response.isSuccessful()) {

                        if (response.body() != null) {

                            if (response.body().isStatus()) {

                                // The progress dialog is dismissed before the fields are filled;
                                // an empty list only shows a toast and leaves the fields blank.
                                dialog.dismiss();

                                arrayList = new ArrayList<>(response.body().getCredits());

                                if (arrayList.size() > 0) {

                                    loadData();

                                } else {

                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                // The server answered but reported failure: the same dialog
                                // becomes a plain message and stays on screen with its button
                                // label set.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));

                            }

                        }

                    } else {

                        // A 401 means the session token is no longer accepted.
                        if (response.code() == 401) {

                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {

                                sweetAlertDialog.dismiss();
                                finishAffinity();
                                // finishAffinity closes this activity and those below it in the
                                // task, so MainActivity opens as the new start.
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
                public void onFailure(@NonNull Call<ArrayCreditDay> call, @NonNull Throwable t) {

                    // Unlike a server-reported failure, the button here closes the screen, since
                    // there is no data to edit.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> finish());

                }

            });

        } catch (Exception e) {

            // Errors thrown while building or enqueuing the call show their message in the dialog
            // opened above.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> finish());

        }

    }

    /**
     * Copies the first record into the fields and the edit form, then sets up the date picker
     * seeded from the loaded date.
     */
    private void loadData() {

        //Datos del crédito
        capital = arrayList.get(0).getMonto();
        tiempo = arrayList.get(0).getTiempo();
        porcentaje = arrayList.get(0).getPorcentaje();
        abonoInicial = arrayList.get(0).getAbonoInicial();
        fecha = arrayList.get(0).getFecha();
        modalidad = arrayList.get(0).getModalidad();
        // Selected after modalidad is assigned so the spinner shows the server's mode rather than
        // index 0.
        spinnerModalidad.select(modalidad);
        idAbono = arrayList.get(0).getIdAbono();

        //Información
        tvNombre.setText(arrayList.get(0).getNombre());

        tvApellido.setText(arrayList.get(0).getApellido());

        String text = arrayList.get(0).getApodo();

        // An empty nickname hides its view; otherwise it is wrapped in parentheses.
        if (text.isEmpty()) {

            tvApodo.setVisibility(View.GONE);

        } else {

            text = "(" + text + ")";
            tvApodo.setText(text);

        }

        etCapital.setText(capital);
        // Puts the cursor after the last character of the loaded amount.
        etCapital.setSelection(capital.length());
        etTiempo.setText(tiempo);
        etPorcentaje.setText(porcentaje);
        etAbono.setText(abonoInicial);
        tvFecha.setText(fecha);

        //Fecha inicial (el mes del DatePickerDialog empieza en 0)
        if (fecha != null) {

            // Expects a zero-padded yyyy-MM-dd string: a month field of 07 gives mes 6, and a day
            // field of 05 gives dia 5.
            anno = Integer.parseInt(fecha.substring(0, 4));
            mes = Integer.parseInt(fecha.substring(5, 7)) - 1;
            dia = Integer.parseInt(fecha.substring(8, 10));

        }

        // The listener reads anno, mes and dia at click time, so each opening starts from the last
        // picked date.
        btnFecha.setOnClickListener(v -> new DatePickerDialog(v.getContext(), (view, year, month, dayOfMonth) -> {

            // Built without zero padding: picking month index 2 and day 5 gives a year followed by
            // -3-5, and that string is what editCredit sends.
            fecha = year + "-" + (month + 1) + "-" + dayOfMonth;
            tvFecha.setText(fecha);
            anno = year;
            mes = month;
            dia = dayOfMonth;

        }, anno, mes, dia).show());

        etCapital.requestFocus();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //Configuracion de la barra de menú
        getMenuInflater().inflate(R.menu.menu_aceptar_eliminar, menu);

        // Adds the accept and delete items from the menu resource to the action bar.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Home goes back and then falls through to the superclass; accept and delete consume the
        // event by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menuItemAceptar:
                savedData();
                return true;

            case R.id.menuItemEliminar:
                deleteInfo();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads and trims the form, validates it in a fixed order that stops at the first error, and
     * only then asks for confirmation before editCredit runs.
     */
    private void savedData() {

        try {

            // A null text throws here and is reported by the catch block below.
            fecha = Objects.requireNonNull(tvFecha.getText()).toString();

            abonoInicial = Objects.requireNonNull(etAbono.getText()).toString().trim();

            capital = String.valueOf(etCapital.getText()).trim();

            tiempo = etTiempo.getText().toString().trim();

            porcentaje = etPorcentaje.getText().toString().trim();

            // An empty down payment is treated as zero, both for the check below and in the
            // request.
            if (abonoInicial.isEmpty()) {

                abonoInicial = "0";
            }

            // Order matters: tiempo is checked for emptiness before it is parsed, and a value such
            // as 1.5 or text throws NumberFormatException, which the catch block reports.
            if (capital.isEmpty()) {

                etCapital.requestFocus();
                etCapital.setError(getString(R.string.complete_fields));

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

                // Capital plus one flat percentage: capital 1000 at 20 percent gives 1000 + 1000 *
                // 0.2 = 1200, so a down payment of 1300 is rejected and 1200 is accepted.
                double capitalEInteresesGanados = Double.parseDouble(capital) + (Double.parseDouble(capital) * (Double.parseDouble(porcentaje) / 100));

                if (Double.parseDouble(abonoInicial) > capitalEInteresesGanados) {

                    etAbono.requestFocus();
                    etAbono.setError("Abono inicial supera lo prestado");

                } else {

                    // Nothing is sent until the user confirms; only then does editCredit run.
                    dialog = new SweetAlertDialog(this);
                    dialog.setContentText(getString(R.string.credito_editar));
                    dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {

                        sweetAlertDialog.dismiss();
                        editCredit();
                    });

                    dialog.show();
                }
            }

        } catch (Exception e) {

            // A parse failure comes before any dialog of this save: the message gets its own.
            if (dialog == null || !dialog.isShowing()) dialog = new SweetAlertDialog(this);
            // Switches to a plain message type even if the reused dialog was of another type.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
            dialog.show();

        }

    }

    /**
     * Sends the values last stored by savedData, together with idAbono and modalidad, and reports
     * the outcome in a progress dialog that turns into the result.
     */
    private void editCredit() {

        // A new progress dialog replaces the confirmation, which the confirm handler has already
        // dismissed.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.processing));
        dialog.show();

        //ENDPOINT para acceder a la Api
        Call<ApiResponse> apiCall = ApiAdapter.getApiService().CREDITO_EDITAR(
                token,
                idCredito,
                capital,
                tiempo,
                porcentaje,
                fecha,
                idAbono,
                abonoInicial,
                modalidad);

        apiCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {

                //Valida petición
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        if (response.body().isStatus()) {

                            // Not cancelable, so only the continue button closes it; result code 1
                            // tells the caller the credit was edited.
                            dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            dialog.setContentText(response.body().getMessage());
                            dialog.setCancelable(false);
                            dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {

                                setResult(1);
                                sweetAlertDialog.dismiss();
                                finish();

                            });

                        } else {

                            // The server rejected the edit; its message is shown and the screen
                            // stays open for correction.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(response.body().getMessage());
                            dialog.setConfirmText(getString(R.string.btn_aceptar));

                        }

                    }

                } else {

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

            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {

                //Especificacion de mensaje emergente
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(getString(R.string.connction_error));
                // A network failure only dismisses the dialog, keeping the form and its values so
                // the user can save again.
                dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);

            }
        });

    }

    /**
     * Asks for confirmation; on confirm the same dialog turns into progress, sends the delete
     * request and then shows the outcome.
     */
    private void deleteInfo() {

        try {

            dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);

            dialog.setContentText(getString(R.string.credito_eliminar));

            dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {

                // Reuses the confirmation dialog instead of opening a new one, so the callbacks
                // below update what is already on screen.
                dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                dialog.setContentText(getString(R.string.processing));

                //ENDPOINT para acceder a la Api
                Call<ApiResponse> apiCall = ApiAdapter.getApiService().CREDITO_BORRAR(token, idCredito);

                apiCall.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {

                        //Valida petición
                        if (response.isSuccessful()) {

                            if (response.body() != null) {

                                if (response.body().isStatus()) {

                                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setCancelable(false);
                                    dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {

                                        // Result code 2 lets the caller tell a deletion apart from
                                        // an edit, which returns 1.
                                        setResult(2);
                                        sweetAlertDialog.dismiss();
                                        finish();

                                    });

                                } else {

                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    // A server-reported failure closes only the dialog, leaving
                                    // the credit screen open.
                                    dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);

                                }

                            }

                        } else {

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
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);

                            }

                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {

                        //Especificacion de mensaje emergente
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);

                    }
                });

            });

            dialog.show();

        } catch (Exception e) {

            // Errors thrown while building the confirmation dialog show their message in it.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));

        }

    }

}
