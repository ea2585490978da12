/*
 * Lets the user edit an existing client's details and collection weekdays, then saves them to the
 * server. onCreate applies the theme and calls loadControls, which binds the views, unlocks the
 * name fields for admins and calls loadData. loadData fills the fields from Intent extras, then
 * loadJson fetches the client's weekday flags, and setData ticks the checkboxes from the first
 * record returned. The save menu item runs clickSaved, which validates the form, packs it into a
 * NewClient with "1"/"0" day flags and sends it with the same token and client id. Both requests
 * share the dialog field for progress and results, and a 401 from either calls finishAffinity and
 * reopens MainActivity.
 */
package com.elnono.cliente.editar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.models.ArrayPayDay;
import com.elnono.models.NewClient;
import com.elnono.models.PayDay;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityClienteEditar extends AppCompatActivity {
    private EditText etDni, etNombre, etApellido, etDireccion, etTelefono, etApodo;
    private CheckBox cbLunes, cbMartes, cbMiercoles, cbJueves, cbViernes, cbSabado, cbDomingo;
    /**
     * Day flags parsed from the server record in setData; they are only read there, to tick the
     * checkboxes.
     */
    private int lunes, martes, miercoles, jueves, viernes, sabado, domingo;
    /**
     * Shared by loadJson and clickSaved: each replaces it with a new progress dialog, and its
     * callbacks later turn that same dialog into the result message.
     */
    private SweetAlertDialog dialog;
    /**
     * Set in loadData and passed to both API calls; id is null if the launching Intent has no
     * "client_id" extra.
     */
    private String token, id;
    /**
     * Holds the weekday records from the server; setData reads only index 0.
     */
    private ArrayList<PayDay> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_editar);

        setTitle("Editar información");
        loadControls();
    }

    private void loadControls() {
        SessionManager sessionManager = new SessionManager(this);
        // Throws if the activity's theme provides no action bar; the up arrow is handled as
        // android.R.id.home in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        etApodo = findViewById(R.id.etEditarApodo);
        etDni = findViewById(R.id.etEditarDniCliente);
        etNombre = findViewById(R.id.etEditarNombreCliente);
        etApellido = findViewById(R.id.etEditarApellidoCliente);
        etDireccion = findViewById(R.id.etEditarDireccionCliente);
        etTelefono = findViewById(R.id.etEditarTelefonoCliente);

        cbLunes = findViewById(R.id.checkBoxEditarLunes);
        cbMartes = findViewById(R.id.checkBoxEditarMartes);
        cbMiercoles = findViewById(R.id.checkBoxEditarMiercoles);
        cbJueves = findViewById(R.id.checkBoxEditarJueves);
        cbViernes = findViewById(R.id.checkBoxEditarViernes);
        cbSabado = findViewById(R.id.checkBoxEditarSabado);
        cbDomingo = findViewById(R.id.checkBoxEditarDomingo);

        boolean sw = sessionManager.getEditAdminStatus();
        // parseInt throws NumberFormatException if the stored admin state is null or not numeric,
        // which would crash onCreate.
        int admin = Integer.parseInt(sessionManager.getAdminState());

        // Name and surname become editable only when the edit switch is on and the admin state is
        // exactly 1; otherwise they keep the enabled state the layout gives them.
        if (sw && admin == 1) {
            etNombre.setEnabled(true);
            etApellido.setEnabled(true);
        }

        loadData();
    }

    private void loadData() {
        token = Token.getTokenCollector(this);
        // Extra keys mix lower and upper case and must match the launching activity's keys
        // exactly, or getStringExtra returns null and the field stays empty.
        id = getIntent().getStringExtra("client_id");
        etApodo.setText(getIntent().getStringExtra("CLIENT_APODO"));
        etDni.setText(getIntent().getStringExtra("CLIENT_DNI"));
        etNombre.setText(getIntent().getStringExtra("client_name"));
        etApellido.setText(getIntent().getStringExtra("CLIENT_LAST_NAME"));
        etDireccion.setText(getIntent().getStringExtra("CLIENT_ADDRESS"));
        etTelefono.setText(getIntent().getStringExtra("CLIENT_PHONE"));
        etDni.requestFocus();
        // Runs after token and id are assigned, because the weekday request sends both.
        loadJson();
    }


    private void loadJson() {
        // The progress dialog cannot be cancelled, so the form stays blocked until a callback
        // changes the dialog.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        try {
            // enqueue is asynchronous, and Retrofit on Android delivers these callbacks on the
            // main thread, so the dialog and views can be touched directly.
            ApiAdapter.getApiService().DIAS_CUOTA(token, id).enqueue(new Callback<ArrayPayDay>() {
                @Override
                public void onResponse(Call<ArrayPayDay> call, Response<ArrayPayDay> response) {
                    if (response.isSuccessful()) {
                        // A successful response with a null body matches no branch, so the dialog
                        // is left unchanged.
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                arrayList = new ArrayList<>(response.body().getPayday());
                                // An empty list shows the "no data" message, and confirming closes
                                // the screen, because the checkboxes cannot be filled.
                                if (arrayList.size() > 0) {
                                    dialog.dismiss();
                                    setData();
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.data_null));
                                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        finish();
                                    });
                                }
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                });
                            }
                        }
                    } else if (response.code() == 401) {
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
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            finish();
                        });
                    }
                }

                @Override
                public void onFailure(Call<ArrayPayDay> call, Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        finish();
                    });
                }
            });
        } catch (Exception ex) {
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(ex.getMessage());
        }
    }

    private void setData() {
        // Each flag must be a numeric string. For example "1" ticks the box and "0" unticks it,
        // any other number also unticks it, and non-numeric text throws NumberFormatException.
        lunes = Integer.parseInt(arrayList.get(0).getLunes());
        martes = Integer.parseInt(arrayList.get(0).getMartes());
        miercoles = Integer.parseInt(arrayList.get(0).getMiercoles());
        jueves = Integer.parseInt(arrayList.get(0).getJueves());
        viernes = Integer.parseInt(arrayList.get(0).getViernes());
        sabado = Integer.parseInt(arrayList.get(0).getSabado());
        domingo = Integer.parseInt(arrayList.get(0).getDomingo());

        if (lunes == 1) {
            cbLunes.setChecked(true);
        } else {
            cbLunes.setChecked(false);
        }

        if (martes == 1) {
            cbMartes.setChecked(true);
        } else {
            cbMartes.setChecked(false);
        }

        if (miercoles == 1) {
            cbMiercoles.setChecked(true);
        } else {
            cbMiercoles.setChecked(false);
        }

        if (jueves == 1) {
            cbJueves.setChecked(true);
        } else {
            cbJueves.setChecked(false);
        }

        if (viernes == 1) {
            cbViernes.setChecked(true);
        } else {
            cbViernes.setChecked(false);
        }

        if (sabado == 1) {
            cbSabado.setChecked(true);
        } else {
            cbSabado.setChecked(false);
        }

        if (domingo == 1) {
            cbDomingo.setChecked(true);
        } else {
            cbDomingo.setChecked(false);
        }
    }

    private void clickSaved() {
        String apodo = etApodo.getText().toString().trim();
        String dni = etDni.getText().toString().trim();
        // Names are upper-cased, then trimmed, so " ana " is sent as "ANA"; other fields keep the
        // user's case.
        String nombre = etNombre.getText().toString().toUpperCase().trim();
        String apellido = etApellido.getText().toString().toUpperCase().trim();
        String direccion = etDireccion.getText().toString().trim();
        String telefono = etTelefono.getText().toString().trim();

        // An empty DNI is sent as "0", so DNI is optional while the fields below are not.
        if (TextUtils.isEmpty(dni)) {
            dni = "0";
        }

        // Checks run in order and stop at the first empty field, which gets the error and focus;
        // the nickname is never checked.
        if (TextUtils.isEmpty(nombre)) {
            etNombre.setError(getString(R.string.complete_fields));
            etNombre.requestFocus();
        } else if (TextUtils.isEmpty(apellido)) {
            etApellido.setError(getString(R.string.complete_fields));
            etApellido.requestFocus();
        } else if (TextUtils.isEmpty(direccion)) {
            etDireccion.setError(getString(R.string.complete_fields));
            etDireccion.requestFocus();
        } else if (TextUtils.isEmpty(telefono)) {
            etTelefono.setError(getString(R.string.complete_fields));
            etTelefono.requestFocus();
        } else if (!cbLunes.isChecked() && !cbMartes.isChecked() && !cbMiercoles.isChecked() && !cbJueves.isChecked() &&
                !cbViernes.isChecked() && !cbSabado.isChecked() && !cbDomingo.isChecked()) {
            // At least one collection day is required; a toast is shown and nothing is sent.
            Toast.makeText(this, getString(R.string.error_dia_recaudo), Toast.LENGTH_LONG).show();
        } else {
            // Replaces the dialog reference from loadJson, which was already dismissed or left
            // behind after confirmation.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.saved));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            try {
                // These locals shadow the int fields and use the same "1"/"0" encoding that
                // setData parses back on the next load.
                String lunes = cbLunes.isChecked() ? "1" : "0";
                String martes = cbMartes.isChecked() ? "1" : "0";
                String miercoles = cbMiercoles.isChecked() ? "1" : "0";
                String jueves = cbJueves.isChecked() ? "1" : "0";
                String viernes = cbViernes.isChecked() ? "1" : "0";
                String sabado = cbSabado.isChecked() ? "1" : "0";
                String domingo = cbDomingo.isChecked() ? "1" : "0";

                NewClient nc = new NewClient();
                nc.dni = dni;
                nc.nombre = nombre;
                nc.apellido = apellido;
                nc.direccion = direccion;
                nc.telefono = telefono;
                nc.apodo = apodo;
                nc.lunes = lunes;
                nc.martes = martes;
                nc.miercoles = miercoles;
                nc.jueves = jueves;
                nc.viernes = viernes;
                nc.sabado = sabado;
                nc.domingo = domingo;

                // Sends the full edited record for this client id; every field is overwritten with
                // the form values, including days the user did not change.
                ApiAdapter.getApiService().CLIENTE_EDITAR(token, id, nc).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // On success, confirming returns RESULT_OK so the caller can
                                // reload the client; this is the only path that sets a result.
                                if (response.body().isStatus()) {
                                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    });
                                } else {
                                    // A server-side rejection shows its message but keeps the
                                    // activity open, so the user can correct the form and save
                                    // again.
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            }
                        } else if (response.code() == 401) {
                            // Same expired-session handling as loadJson: finishAffinity, then a
                            // fresh MainActivity.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });
                        } else {
                            // Non-401 HTTP errors and network failures both show the generic
                            // connection error, and the form stays open for a retry.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                });
            } catch (Exception excepcion) {
                // Shows the exception message from building or enqueuing the request in the
                // already visible progress dialog.
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(excepcion.getMessage());
                dialog.setConfirmText(getString(R.string.btn_aceptar));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save item that onOptionsItemSelected routes to clickSaved.
        getMenuInflater().inflate(R.menu.menu_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow leaves without saving; no result is set, so the caller gets Android's
        // default RESULT_CANCELED.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.menuItemGuardar) {
            clickSaved();
        }

        // Delegates to super for every item, including the ones already handled above.
        return super.onOptionsItemSelected(item);
    }
}
