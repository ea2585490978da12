/*
 * Collects an amount and a concept for a cash entry on one route and submits it to the server.
 * onCreate applies the admin theme and layout, and loadControls reads the route id and binds the
 * two fields. Nothing is sent until the save menu item calls savedInformation. That method
 * validates the amount, shows a progress dialog and posts the entry asynchronously with the admin
 * token. When the reply arrives, the same dialog becomes a success, error or session-expired
 * message. A confirmed success or a network failure closes the screen with finish.
 */
package com.elnono.admin.entrada_efectivo.registrar;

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

public class ActivityEfectivoRegistrar extends AppCompatActivity
{
    /**
     * Both fields are read only in savedInformation, after loadControls has bound them.
     */
    private TextInputEditText etMonto, etConcept;
    private SweetAlertDialog dialog;

    /**
     * Sent with each registration; null if the launching intent lacks a "route_id" extra.
     */
    private String routeId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_efectivo_registrar);

        //  Muestra el botón de regreso en el ActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        setTitle("Entrada efectivo");

        loadControls();
    }

    private void loadControls()
    {
        routeId = getIntent().getStringExtra("route_id");
        etMonto = findViewById(R.id.etEntradaEfectivoMonto);

        etConcept = findViewById(R.id.etEntradaEfectivoConcept);
        // Focus starts on the concept field even though only the amount is validated.
        etConcept.requestFocus();
    }

    private void savedInformation()
    {
        // Trimming means input made only of spaces counts as empty in the check below.
        String monto = Objects.requireNonNull(etMonto.getText()).toString().trim();
        String concept = Objects.requireNonNull(etConcept.getText()).toString().trim();

        // Rejects an empty amount and the exact text "0"; other zero forms such as "0.0" or "00"
        // pass this check and are sent. The concept may be empty.
        if (!TextUtils.isEmpty(monto) && !monto.equals("0"))
        {
            try
            {
                // A new progress dialog is created for each attempt; the callbacks reuse it to
                // report the outcome.
                dialog = new SweetAlertDialog(this, SweetAlertDialog
                        .PROGRESS_TYPE);
                dialog.setContentText(getString(R.string.msg_registrando));
                dialog.show();

                // The amount is sent as the trimmed text, without being parsed into a number.
                ApiAdapter
                        .getApiService()
                        .EFECTIVO_REGISTRAR(Token
                                        .getTokenAdmin(this), concept, monto,
                                routeId)
                        .enqueue(new Callback<ApiResponse>()
                        {
                            @Override
                            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response)
                            {
                                if (response.isSuccessful())
                                {
                                    if (response.body() != null)
                                    {
                                        // Status true means the entry was saved. The dialog
                                        // becomes a success message that cannot be cancelled, so
                                        // its accept button is the only way to dismiss it and
                                        // finish the screen.
                                        if (response.body().isStatus())
                                        {
                                            dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                            dialog.setContentText(response.body().getMessage());
                                            dialog.setCancelable(false);
                                            dialog.setConfirmButton(R.string.btn_aceptar, alertDialog ->
                                            {
                                                alertDialog.dismiss();
                                                finish();
                                            });
                                        } else
                                        {
                                            // A false status shows the server's message and leaves
                                            // the form open, so the user can correct it and save
                                            // again.
                                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                            dialog.setContentText(response.body().getMessage());
                                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                                        }
                                    } else
                                    {
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setContentText(getString(R.string.connction_error));
                                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                                    }
                                } else if (response.code() == 401)
                                {
                                    // 401 means the session expired: accepting clears the task
                                    // with finishAffinity and restarts at MainActivity so the user
                                    // logs in again.
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.expired_session));
                                    dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog ->
                                    {
                                        alertDialog.dismiss();
                                        finishAffinity();
                                        startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                    });
                                } else
                                {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.connction_error));
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResponse> call, Throwable t)
                            {
                                // Unlike the other error branches, a transport failure closes the
                                // form once accepted, which discards the typed values.
                                t.printStackTrace();
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog ->
                                {
                                    alertDialog.dismiss();
                                    finish();
                                });
                            }
                        });
            } catch (Exception e)
            {
                // Catches exceptions raised while setting up the request, such as during the token
                // lookup, and shows their message in the dialog.
                e.printStackTrace();
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(e.getMessage());
                dialog.setConfirmText(getString(R.string.btn_aceptar));
            }
        } else
        {
            // On failed validation the amount field gets an error and focus, and nothing is sent.
            etMonto.setError(getString(R.string.complete_fields));
            etMonto.requestFocus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds the save action whose id is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Up and save return true to mark the event as consumed; all other items go to the
        // superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menuItemGuardar:
                savedInformation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
