/*
 * Lets the user change a numeric password: the three fields are read and checked only when the
 * save menu item is tapped, and only if every check passes are the current and new values sent,
 * with the stored session token, through an asynchronous API call. Each attempt creates one
 * progress dialog and keeps it in a field, so the callback can later turn that same dialog into a
 * success, message or error alert. A confirmed success closes the activity. A 401 reply clears the
 * task and restarts at MainActivity, and any other outcome leaves the form open for another try.
 */
package com.elnono.configuracion.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityConfigurarPass extends AppCompatActivity
{
    private EditText etClaveActual;
    private EditText etClaveNueva;
    private EditText etRepita;
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurar_pass);
        setTitle("Actualizar clave");
        loadControls();
    }

    private void loadControls()
    {
        // requireNonNull fails fast if the theme has no action bar; the up arrow then arrives in
        // onOptionsItemSelected as android.R.id.home.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        etClaveActual = findViewById(R.id.etConfiClaveActual);
        etClaveNueva = findViewById(R.id.etConfiClaveNueva);
        etRepita = findViewById(R.id.etConfiRepitaClave);
    }

    /**
     * The checks run in order and stop at the first failure, which marks that field and focuses
     * it. For example, with all three fields empty only the current-password field is flagged.
     */
    private void savedData()
    {
        String ActualPass = etClaveActual.getText().toString().trim();
        String NuevaPass = etClaveNueva.getText().toString().trim();
        String repita = etRepita.getText().toString().trim();

        if(ActualPass.isEmpty())
        {
            etClaveActual.setError(getString(R.string.complete_fields));
            etClaveActual.requestFocus();
        }
        else if(NuevaPass.isEmpty())
        {
            etClaveNueva.setError(getString(R.string.complete_fields));
            etClaveNueva.requestFocus();
        }
        else if(repita.isEmpty())
        {
            etRepita.setError(getString(R.string.complete_fields));
            etRepita.requestFocus();
        }
        else if(Integer.parseInt(NuevaPass) <= 999 || Integer.parseInt(NuevaPass) >= 10000)
        {
            // Reached when the new value lies outside 1000 to 9999: 999 and 10000 are rejected,
            // while 1000 and 9999 pass.
            etClaveNueva.setError("El rango debe ser de 4 números y mayor de mil");
            etClaveNueva.requestFocus();
        }
        else if(Integer.parseInt(NuevaPass) != Integer.parseInt(repita))
        {
            // The comparison is between parsed integers, so only the numeric values must match.
            etRepita.setError("Las claves no coinciden.");
            etRepita.requestFocus();
        }
        else
        {
            // The dialog starts as a spinner, and every branch below changes this same instance
            // rather than opening a new one.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.saved));
            dialog.show();

            try
            {
                // The parsed integers only gate the request; the trimmed strings themselves are
                // what get sent.
                String token = Token.getTokenCollector(this);

                // enqueue returns at once and the callback runs later, so the surrounding catch
                // only sees exceptions raised while reading the token or building the call.
                Call<ApiResponse> responseCall = ApiAdapter.getApiService().RUTA_EDITAR_PASS(token,ActualPass,NuevaPass);
                responseCall.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response)
                    {
                        // A 2xx reply is split by the body's status flag. Any other code goes to
                        // the else branch.
                        if(response.isSuccessful())
                        {
                            if(response.body() != null)
                            {
                                if(response.body().isStatus())
                                {
                                    // The alert cannot be cancelled, so the user must press
                                    // continue, which closes both the dialog and this screen.
                                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.setCancelable(false);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {
                                        dialog.dismiss();
                                        finish();
                                    });
                                }
                                else
                                {
                                    // The server refused the change, for example because of a
                                    // wrong current password. Its message is shown and the form
                                    // stays open.
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            }
                        }
                        else
                            {
                                // 401 means the session token is no longer accepted:
                                // finishAffinity closes this task's activities and MainActivity is
                                // started fresh.
                                if(response.code() == 401)
                                {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.expired_session));
                                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        finishAffinity();
                                        startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                    });
                                }
                                else
                                {
                                    // Any other HTTP error is shown as a generic connection error.
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.connction_error));
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t)
                    {
                        // Called when no HTTP response was obtained or it could not be converted.
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                });
            }
            catch (Exception e)
            {
                // Shows the raw exception message from reading the token or building the call.
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(e.getMessage());
                dialog.setConfirmText(getString(R.string.btn_aceptar));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // menu_guardar provides the save item that onOptionsItemSelected routes to savedData.
        getMenuInflater().inflate(R.menu.menu_guardar,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Up goes back, save runs validation and the request, and anything else is left to the
        // superclass. Both handled cases return true.
        int itemId = item.getItemId();
        if(itemId == android.R.id.home)
            onBackPressed();
        else if(itemId == R.id.menuItemGuardar)
            savedData();
        else
            return super.onOptionsItemSelected(item);
        return true;
    }
}
