/*
 * Registers a new expense by sending the entered concept and amount to the server. onCreate
 * applies the theme, inflates the form and binds both fields through loadControls. Tapping the
 * save menu item calls guardar, which validates the fields, shows a progress dialog and sends the
 * request asynchronously. The callback then turns that same dialog into the result: success closes
 * the screen, a 401 restarts the app at MainActivity, and any other outcome shows a message and
 * keeps the form open.
 */
package com.elnono.gastos.actual.registrar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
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

public class ActivityGastoRegistrar extends AppCompatActivity {

    /**
     * Created on each save attempt; the callback changes this same instance, so the spinner turns
     * into the result message instead of opening a second dialog.
     */
    private SweetAlertDialog dialog;
    private TextInputEditText etConcepto;
    private TextInputEditText etMonto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Establecer tema
        Theme theme = new Theme(this);
        // The theme has to be set before super.onCreate and setContentView, because views that are
        // already inflated do not pick up a later theme.
        setTheme(theme.getThemeCollector());

        //Iniciar
        super.onCreate(savedInstanceState);
        //Cargar vista
        setContentView(R.layout.activity_gatos_registrar);
        //Establecer titulo
        setTitle("Registrar gasto");

        //Iniciar carga de elementos
        loadControls();
    }

    private void loadControls() {

        // requireNonNull throws if the applied theme gives no action bar, so this screen depends
        // on a theme that has one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //Cargar controles
        etConcepto = findViewById(R.id.etGastoRegistrarConcepto);
        etMonto = findViewById(R.id.etGastoRegistrarMonto);
    }


    private void guardar() {

        //Capturar valores
        String monto = Objects.requireNonNull(etMonto.getText()).toString().trim();
        String concepto = Objects.requireNonNull(etConcepto.getText()).toString().trim();

        //Validar campos
        if (TextUtils.isEmpty(concepto)) {
            // Only the first empty field is flagged on each tap, so when both fields are empty
            // only the concept shows an error.
            etConcepto.setError(getString(R.string.complete_fields));
        } else if (TextUtils.isEmpty(monto)) {
            etMonto.setError(getString(R.string.complete_fields));
            etMonto.requestFocus();
        } else {

            //Cargar Animacion
            dialog = new SweetAlertDialog(ActivityGastoRegistrar.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.saved));
            dialog.show();


            //Crear peticion al server
            try {
                // Any exception while building the call is caught below and shown in the already
                // visible dialog.
                Call<ApiResponse> call = ApiAdapter.getApiService().GASTO_AGREGAR(Token.getTokenCollector(this),
                        concepto, monto);

                //Esperar respuesta del servidor
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {


                        if (response.isSuccessful()) {

                            if (response.body() != null) {
                                // An HTTP success can still carry status false; in that case the
                                // server's message is shown and the screen stays open so the user
                                // can retry.
                                if (response.body().isStatus()) {

                                    //Mostrar mensaje In-App
                                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    // Not cancelable, so the user must press accept, and that
                                    // closes this screen with finish.
                                    dialog.setCancelable(false);
                                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        finish();
                                    });

                                } else {
                                    //Ocultar animacion
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            }
                        } else {

                            // A 401 is treated as an expired session: finishAffinity clears this
                            // task's activities before MainActivity is started fresh.
                            if (response.code() == 401) {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.expired_session));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finishAffinity();
                                    startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                });
                            } else {
                                //Ocultar animacion
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                // Any other non-success HTTP code gets the generic connection
                                // message.
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                        //Mostrar mensaje In-App
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        // A failure only dismisses the dialog; the typed fields remain, so the
                        // user can press save again.
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), Dialog::dismiss);
                    }
                });
            } catch (Exception e) {
                //Ocultar animacion
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(e.getMessage());
                dialog.setConfirmText(getString(R.string.btn_aceptar));
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Cargar menu
        getMenuInflater().inflate(R.menu.menu_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menuItemGuardar:
                guardar();
                break;

            case android.R.id.home:
                // The up arrow behaves like the back button.
                onBackPressed();
                break;

            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
