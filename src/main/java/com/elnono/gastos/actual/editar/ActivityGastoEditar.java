/*
 * Edits or deletes one expense that was passed in by the daily expense list through the SPEND_ID,
 * SPEND_AMOUNT and SPEND_CONCEPT extras. The action bar menu sends the user either to editarGasto,
 * which checks both fields and sends GASTO_EDITAR, or to elimiarGasto, which sends GASTO_ELIMINAR.
 * Both ask for confirmation in a SweetAlertDialog, turn that same dialog into a progress
 * indicator, and then rewrite it in place with the server's answer. Only a confirmed success sets
 * RESULT_OK and finishes, which tells ActivityGastoListar to reload its list. The session token
 * and expense id are read once in loadData and shared by both requests.
 */
package com.elnono.gastos.actual.editar;

import android.content.Intent;
import android.os.Bundle;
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

public class ActivityGastoEditar extends AppCompatActivity {

    /**
     * Holds the dialog that is currently shown; each confirmation creates a new one, and the
     * Retrofit callbacks change whichever dialog this field holds when they run.
     */
    private SweetAlertDialog dialog;
    private TextInputEditText etMonto;
    private TextInputEditText etConcepto;
    /**
     * Filled in loadData before any menu action can run, and sent unchanged with every edit and
     * delete request.
     */
    private String token;
    private String idGasto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gasto_editar);

        setTitle("Editar gasto");
        loadControls();
    }

    private void loadControls() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        etMonto = findViewById(R.id.etGastoEditarMonto);
        etConcepto = findViewById(R.id.etGastoEditarConcepto);
        // Must run after the two fields are bound, because loadData writes the extras into them.
        loadData();
    }

    private void loadData() {
        token = Token.getTokenCollector(this);
        // getStringExtra returns null when an extra is missing; setText(null) then just leaves the
        // field empty.
        idGasto = getIntent().getStringExtra("SPEND_ID");
        etMonto.setText(getIntent().getStringExtra("SPEND_AMOUNT"));
        etConcepto.setText(getIntent().getStringExtra("SPEND_CONCEPT"));

        etConcepto.requestFocus();
    }

    /**
     * Deletes the expense only after the user confirms; on failure the dialog stays open so the
     * user can dismiss it and stay on this screen.
     */
    private void elimiarGasto() {
        dialog = new SweetAlertDialog(this);
        dialog.setContentText("¿Desea borrar este gasto?");
        // All network work starts inside the confirm button, so cancelling the first dialog sends
        // nothing.
        dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
            try {
                dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                dialog.setContentText(getString(R.string.processing));
                // enqueue runs the call asynchronously and returns at once, and the callbacks
                // reuse the dialog that is already showing.
                ApiAdapter.getApiService().GASTO_ELIMINAR(token, idGasto).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // A 2xx reply with a body can still be refused by the server
                                // through its status flag; in that case the server's message is
                                // shown and the screen stays open.
                                if (response.body().isStatus()) {
                                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    // Not cancelable, so the only way out is Continue, which makes
                                    // sure setResult(RESULT_OK) runs before finish.
                                    dialog.setCancelable(false);
                                    dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    });
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                                }
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                            }
                        } else if (response.code() == 401) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finishAffinity();
                                startActivity(new Intent().setClass(
                                        getApplicationContext(), MainActivity.class));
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
            } catch (Exception e) {
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(e.getMessage());
                dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
            }
        });
        dialog.show();
    }

    /**
     * Checks both fields and then sends the edited amount and concept after confirmation; the
     * success path is the same as for deletion.
     */
    private void editarGasto() {
        // Text is trimmed first, so a field that holds only spaces counts as empty.
        String monto = Objects.requireNonNull(etMonto.getText()).toString().trim();
        String concepto = Objects.requireNonNull(etConcepto.getText()).toString().trim();

        // Only the first empty field gets the error and focus; the concept is checked only when
        // the amount is present.
        if (monto.isEmpty()) {
            etMonto.setError(getString(R.string.complete_fields));
            etMonto.requestFocus();
        } else if (concepto.isEmpty()) {
            etConcepto.setError(getString(R.string.complete_fields));
            etConcepto.requestFocus();
        } else {
            dialog = new SweetAlertDialog(this);
            dialog.setContentText("¿Desea editar este gasto?");
            // monto and concepto are effectively final locals, so the lambda sends the values as
            // they were when Accept was pressed.
            dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                try {
                    dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                    dialog.setContentText(getString(R.string.processing));
                    ApiAdapter.getApiService().GASTO_EDITAR(token, idGasto, monto, concepto).enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    if (response.body().isStatus()) {
                                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        dialog.setContentText(response.body().getMessage());
                                        dialog.setCancelable(false);
                                        dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {
                                            sweetAlertDialog.dismiss();
                                            setResult(RESULT_OK);
                                            finish();
                                        });
                                    } else {
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setContentText(response.body().getMessage());
                                        dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                                    }
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.connction_error));
                                    dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                                }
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
                } catch (Exception e) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(e.getMessage());
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), SweetAlertDialog::dismiss);
                }
            });
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the accept and delete items whose ids are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_aceptar_eliminar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The three ids call the back, edit and delete actions; any other id only reaches the call
        // to super.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menuItemAceptar:
                editarGasto();
                break;

            case R.id.menuItemEliminar:
                elimiarGasto();
                break;
        }

        // Returns the result of super for every item, handled ones too.
        return super.onOptionsItemSelected(item);
    }
}
