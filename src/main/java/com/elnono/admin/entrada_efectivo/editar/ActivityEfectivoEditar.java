/*
 * Edits or deletes one cash entry on the server. onCreate applies the admin theme, and
 * loadControls finds the two inputs and calls loadData. loadData fills them from the Intent extras
 * "amount" and "concept", and keeps the "id" and "route_id" extras with the admin token for the
 * API calls. Accept and delete each ask for confirmation in a SweetAlertDialog, then turn that
 * same dialog into a progress state while a Retrofit call runs, and finally into a result state.
 * On success the activity returns RESULT_OK and finishes; an HTTP 401 clears the task and starts
 * MainActivity.
 */
package com.elnono.admin.entrada_efectivo.editar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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

public class ActivityEfectivoEditar extends AppCompatActivity {

    private TextInputEditText etMonto, etConcept;
    /**
     * Shared by both menu actions; each accept or delete tap replaces it with a new dialog that
     * the async callbacks then update.
     */
    private SweetAlertDialog dialog;
    private String token, idEfectivo;
    private String routeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with the admin theme;
        // after inflation the change would not reach the existing views.
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_efectivo_editar);
        setTitle("Efectivo editar");

        loadControls();
    }


    private void loadControls() {
        // Throws if the applied theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        etMonto = findViewById(R.id.etEfectivoEditarMonto);
        etConcept = findViewById(R.id.etEfectivoEditarConcept);


        loadData();
    }

    private void loadData() {

        // A missing extra yields null, and that null is passed unchanged to the edit or delete
        // request.
        routeId = getIntent().getStringExtra("route_id");
        token = Token.getTokenAdmin(this);
        etMonto.setText(getIntent().getStringExtra("amount"));
        etConcept.setText(getIntent().getStringExtra("concept"));
        idEfectivo = getIntent().getStringExtra("id");
        etConcept.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_aceptar_eliminar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.menuItemAceptar) {
                // Both inputs are trimmed, so "  250 " is sent as "250".
                String TxMonto = Objects.requireNonNull(etMonto.getText()).toString().trim();
                String TxConcept = Objects.requireNonNull(etConcept.getText()).toString().trim();

                // The check is on text only: an empty amount and the exact string "0" are
                // rejected, while "0.0" or "00" pass.
                if (!TxMonto.isEmpty() && !TxMonto.equals("0")) {

                    try {
                        dialog = new SweetAlertDialog(this);
                        dialog.setContentText("¿Desea editar este registro?");
                        // The request starts only after confirmation, and it uses the trimmed
                        // values captured when accept was tapped, not later edits.
                        dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                            // The same dialog instance changes type instead of a new dialog
                            // opening, so the user sees one dialog from question to result.
                            dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                            dialog.setContentText(getString(R.string.processing));

                            Call<ApiResponse> apiResponseCall = ApiAdapter.getApiService().EFECTIVO_EDITAR(token, idEfectivo, TxConcept, TxMonto, routeId);

                            apiResponseCall.enqueue(new Callback<ApiResponse>() {
                                @Override
                                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            // The server's status flag decides success, and the
                                            // server's message is shown in both outcomes.
                                            if (response.body().isStatus()) {
                                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                                dialog.setContentText(response.body().getMessage());
                                                // The lambda parameter named dialog is the instance
                                                // handed to the callback and shadows the field of
                                                // the same name.
                                                dialog.setConfirmButton(R.string.btn_continuar, dialog -> {
                                                    dialog.dismiss();
                                                    // The result is set before finish() so that the
                                                    // activity that started this one receives RESULT_OK.
                                                    setResult(Activity.RESULT_OK);
                                                    finish();
                                                });
                                            } else {
                                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                                dialog.setContentText(response.body().getMessage());
                                                dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                                            }
                                        }
                                    } else if (response.code() == 401) {
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setContentText(getString(R.string.expired_session));
                                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                            sweetAlertDialog.dismiss();
                                            // finishAffinity closes this activity and the ones
                                            // beneath it in the task before MainActivity is
                                            // started from the application context, so back cannot
                                            // return to admin screens.
                                            finishAffinity();
                                            startActivity(new Intent().setClass(
                                                    getApplicationContext(), MainActivity.class)
                                            );
                                        });
                                    } else {
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setContentText(getString(R.string.connction_error));
                                        dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiResponse> call, Throwable t) {
                                    t.printStackTrace();
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.connction_error));
                                    dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                                }
                            });
                        });
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(e.getMessage());
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }

                } else {
                    etMonto.setError("Complete este campo");
                    etMonto.requestFocus();
                }
                // Returning true consumes the menu event whether the request was started or the
                // amount was rejected.
                return true;

        } else if (itemId == R.id.menuItemEliminar) {
                // Deletion needs no field validation; it sends only the token, the entry id and
                // the route id.
                dialog = new SweetAlertDialog(this);
                dialog.setContentText("¿Borrar registro?");
                dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                    dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                    dialog.setContentText(getString(R.string.processing));

                    Call<ApiResponse> apiResponseCall = ApiAdapter.getApiService().EFECTIVO_ELIMINAR(token, idEfectivo, routeId);
                    apiResponseCall.enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    if (response.body().isStatus()) {
                                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        dialog.setContentText(response.body().getMessage());
                                        dialog.setConfirmButton(R.string.btn_continuar, dialog -> {
                                            dialog.dismiss();
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        });
                                    } else {
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        // On a false status, delete shows the generic
                                        // connection-error text, whereas edit shows the server's
                                        // message.
                                        dialog.setContentText(getString(R.string.connction_error));
                                        dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                                    }
                                }
                            } else if (response.code() == 401) {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.expired_session));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finishAffinity();
                                    startActivity(new Intent().setClass(
                                            getApplicationContext(), MainActivity.class)
                                    );
                                });
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                        }
                    });
                });
                dialog.show();
                return true;
        } else if (itemId == android.R.id.home) {
                // The Up arrow behaves like back, and the event then falls through to the
                // superclass handler.
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
