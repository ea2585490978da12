/*
 * Lets the collector edit the route's name and city. loadControls binds the two fields and fills
 * them from SessionManager. The save menu item runs savedData, which validates both fields and
 * sends them, with the collector token, through a Retrofit call. The progress dialog opened before
 * the request is kept in a field and reused by the callbacks. They turn it into a success,
 * message, session-expired or error dialog rather than opening new dialogs.
 */
package com.elnono.configuracion.nombre;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityConfigurarNombre extends AppCompatActivity {

    private EditText etNombre;
    private EditText etCiudad;
    private SessionManager manager;
    /**
     * Progress dialog shared between savedData and the asynchronous callbacks; each save attempt
     * replaces it with a new instance.
     */
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurar_nombre);
        setTitle("Nombre Ruta");
        loadControls();
    }

    private void loadControls() {
        ActionBar ab = getSupportActionBar();
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);
        manager = new SessionManager(this);
        etNombre = findViewById(R.id.etConfiNombreRuta);
        etCiudad = findViewById(R.id.etConfiNombreCiudad);
        // loadData has to run after both fields are bound, or setText would be called on null
        // references.
        loadData();
    }

    private void loadData() {
        etNombre.setText(manager.getRouteName());
        etCiudad.setText(manager.getRouteCity());
    }

    private void savedData() {

        String nombre = etNombre.getText().toString();
        String ciudad = etCiudad.getText().toString();

        // The name is checked before the city, so with both empty only the name field gets the
        // error and focus. Whitespace-only text counts as filled because only isEmpty is tested.
        if (nombre.isEmpty()) {
            etNombre.setError(getString(R.string.complete_fields));
            etNombre.requestFocus();
        } else if (ciudad.isEmpty()) {
            etCiudad.setError(getString(R.string.complete_fields));
            etCiudad.requestFocus();
        } else {

            try {
                dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                dialog.setContentText(getString(R.string.processing));
                dialog.show();

                // enqueue runs the request in the background and delivers onResponse or onFailure
                // on the main thread, so the callbacks can update the dialog directly.
                ApiAdapter.getApiService().RUTA_EDITAR_NOMBRE(Token.getTokenCollector(this), nombre, ciudad).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // A 2xx reply carries the outcome in its status flag. True turns
                                // the dialog into a success dialog that the back button cannot
                                // dismiss; false shows the server's message in a neutral dialog.
                                if (response.body().isStatus()) {
                                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                    dialog.setCancelable(false);
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                }

                                dialog.setConfirmText(getString(R.string.btn_aceptar));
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
                            // Any other HTTP error code ends in the connection-error message, the
                            // same one onFailure shows for transport failures.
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
            } catch (Exception ex) {
                // An exception thrown while building or enqueuing the request is shown through the
                // same dialog, using the exception's message as content.
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(ex.getMessage());
                dialog.setConfirmText(getString(R.string.btn_aceptar));
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the save action, whose id onOptionsItemSelected routes to savedData.
        getMenuInflater().inflate(R.menu.menu_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menuItemGuardar) {
            savedData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
