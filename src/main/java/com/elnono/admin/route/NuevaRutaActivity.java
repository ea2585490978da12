/*
 * Form for registering a new route with name, city, department, password, phone and collector. The
 * save menu item runs savedInformation, which checks the fields in a fixed order and requires a
 * password of at least four characters that Integer.parseInt accepts. It then shows a progress
 * dialog and sends the fields, together with the admin token from Token, through the API service.
 * On success the activity finishes with RESULT_OK for the screen that started it; failures turn
 * the same dialog into a message alert.
 */
package com.elnono.admin.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NuevaRutaActivity extends AppCompatActivity {

    private TextInputEditText etName, etCity, etDepartment, etPassword, etPhone, etCollector;
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the inflated layout uses the admin theme.
        setTheme(new Theme(this).getThemeAdmin());

        setContentView(R.layout.activity_nueva_ruta);
        setTitle("Nueva ruta");

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        loadControls();
    }

    private void loadControls() {
        etName = findViewById(R.id.EditTextNameRoute);
        etCity = findViewById(R.id.EditTextRouteCity);
        etDepartment = findViewById(R.id.EditTextRouteDepartment);
        etPassword = findViewById(R.id.EditTextRoutePassword);
        etPhone = findViewById(R.id.EditTextPhoneRoute);
        etCollector = findViewById(R.id.EditTextCollectorRoute);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save item, whose id menuItemGuardar is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up closes the screen through the normal back path without setting a result, so the
            // caller receives the default RESULT_CANCELED.
            onBackPressed();
        } else if (itemId == R.id.menuItemGuardar) {
            savedInformation();
        }
        return super.onOptionsItemSelected(item);
    }

    private void savedInformation() {
        final String name = Objects.requireNonNull(etName.getText()).toString().trim();
        final String city = Objects.requireNonNull(etCity.getText()).toString().trim();
        final String department = Objects.requireNonNull(etDepartment.getText()).toString().trim();
        final String password = Objects.requireNonNull(etPassword.getText()).toString().trim();
        final String phone = Objects.requireNonNull(etPhone.getText()).toString().trim();
        final String collector = Objects.requireNonNull(etCollector.getText()).toString().trim();

        // Checks run in the order name, phone, collector, city, department, password, and only the
        // first failing field gets focus and an error.
        if (name.isEmpty()) {
            etName.requestFocus();
            etName.setError(getString(R.string.complete_fields));
        } else if (phone.isEmpty()) {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.complete_fields));
        } else if (collector.isEmpty()) {
            etCollector.requestFocus();
            etCollector.setError(getString(R.string.complete_fields));
        } else if (city.isEmpty()) {
            etCity.requestFocus();
            etCity.setError(getString(R.string.complete_fields));
        } else if (department.isEmpty()) {
            etDepartment.requestFocus();
            etDepartment.setError(getString(R.string.complete_fields));
        } else if (password.isEmpty()) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.complete_fields));
        } else if (password.length() < 4) {
            etPassword.requestFocus();
            etPassword.setError("La contraseña debe contener 4 dígitos y solo números");
        } else if (!NuevaRutaActivity.isInteger(password)) {
            etPassword.requestFocus();
            etPassword.setError("La contraseña debe contener solo números");
        } else {
            /*----------------------------------PROGRESS DIALOG-------------------------*/
            dialog = new SweetAlertDialog(NuevaRutaActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.msg_registrando));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Shown before the request starts; it cannot be cancelled, so the user cannot close it
            // while the request is pending.
            dialog.show();

            // The token is read again on each save and passed as the first argument of the
            // request.
            final String tokenAdmin = Token.getTokenAdmin(NuevaRutaActivity.this);
            Call<ApiResponse> call = ApiAdapter.getApiService().ADMIN_REGISTRAR_RUTA(tokenAdmin,name, city, department, password, phone, collector);
            call.enqueue((new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // On success there is no message to show: the dialog is dismissed and
                            // RESULT_OK is returned to the calling activity.
                            if (response.body().isStatus()) {//registro exitoso
                                dialog.dismiss();
                                //enviar información a la activity anterior
                                setResult(RESULT_OK);
                                finish();
                            } else {//registro fallidio
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    }
                    // This is a separate if, not an else. A 401 is never successful, so the block
                    // above has done nothing in that case, and a successful response matches
                    // neither branch here.
                    if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    } else if (!response.isSuccessful()) {//error en la peticion
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {//error de conexion
                    // Runs when no HTTP response was obtained, for example on a network error.
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            }));
        }
    }

    /**
     * Returns true only when Integer.parseInt succeeds. For example "0042" and "-123" return true,
     * while "", " 12" and values outside the int range return false.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
}
