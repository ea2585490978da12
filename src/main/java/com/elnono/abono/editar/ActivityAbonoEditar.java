/*
 * Shows one payment of a client's credit and lets the user change its amount or delete it through
 * the API. onCreate sets up the screen and loadControls binds the views. loadData then fills them
 * from the launching Intent's string extras, which also sets the ceiling saldo and the ids used
 * later. The menu's accept action checks the typed amount against that ceiling, asks for
 * confirmation in alertEdit and sends it in editAbono; the delete action goes through alertDelete
 * and then deleteAbono. Both requests reuse the shared dialog field, turning one progress dialog
 * into the outcome, and close the screen with result code 1 after an edit or 2 after a deletion.
 */
package com.elnono.abono.editar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityAbonoEditar extends AppCompatActivity {

    /**
     * Trimmed text of etAbono, captured only when accept is pressed with a non-empty value;
     * editAbono sends this string as typed, not a reformatted number.
     */
    private String monto;
    private TextView tvNombre, tvApellido, tvApodo, tvValorCredito, tvCuotaPago, tvSaldo, tvAbonoEditar;
    private EditText etAbono;
    /**
     * Ceiling for the new amount, computed once in loadData and also shown in tvSaldo.
     */
    private double saldo;
    /**
     * Shared by all four dialog methods: each one stores a new dialog here, and the request
     * callbacks update whichever progress dialog editAbono or deleteAbono last stored.
     */
    private SweetAlertDialog dialog;
    private NumberFormat nf;
    private String token;
    /**
     * idAbono identifies the payment in both API calls; idEntrada is read only by
     * onPrepareOptionsMenu and must hold an integer string.
     */
    private String idAbono, idEntrada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window and layout are
        // created.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abono_editar);
        setTitle("Editar abono");
        // loadControls ends by calling loadData, so every view is bound before any extra is
        // written into it.
        loadControls();
    }

    private void loadControls() {
        // requireNonNull throws if the theme gives no action bar; the up arrow enabled here is
        // handled in onOptionsItemSelected as a back press.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Uses the device locale only for showing amounts. The editable field keeps the raw extra
        // so it can still be parsed as a number.
        nf = NumberFormat.getInstance(Locale.getDefault());
        tvNombre = findViewById(R.id.tvAbonoEditarNombre);
        tvApellido = findViewById(R.id.tvAbonoEditarApellido);
        tvApodo = findViewById(R.id.tvAbonoEditarApodo);
        tvValorCredito = findViewById(R.id.tvAbonoEditarValorCredito);
        tvCuotaPago = findViewById(R.id.tvAbonoEditarCuota);
        tvSaldo = findViewById(R.id.tvAbonoEditarCredito);
        tvAbonoEditar = findViewById(R.id.tvAbonoEditar);
        etAbono = findViewById(R.id.etAbonoEditarAbono);
        loadData();
    }

    private void loadData() {
        // Read once here and passed unchanged to both the edit and the delete request.
        token = Token.getTokenCollector(this);
        // The most the payment may be set to is the balance plus the payment's current amount. For
        // example, balance 300 and amount 200 give 500. Both extras must be present and numeric,
        // or parseDouble throws. The key "CREDIT SUBSCRIBED" is written with a space and must match
        // the sender's key exactly.
        this.saldo = Double.parseDouble(getIntent().getStringExtra("CREDIT_BALANCE")) + Double.parseDouble(getIntent().getStringExtra("CREDIT SUBSCRIBED"));
        this.idEntrada = getIntent().getStringExtra("id");
        this.idAbono = getIntent().getStringExtra("PAYMENT_ID");
        this.tvNombre.setText(getIntent().getStringExtra("client_name"));
        this.tvApellido.setText(getIntent().getStringExtra("CLIENT_LAST_NAME"));
        // CREDIT_VALUE and CREDIT_VALUE_FEE must be numeric strings; they are only displayed,
        // locale-formatted, and take no part in the ceiling.
        this.tvValorCredito.setText(nf.format(Double.parseDouble(getIntent().getStringExtra("CREDIT_VALUE"))));
        this.tvCuotaPago.setText(nf.format(Double.parseDouble(getIntent().getStringExtra("CREDIT_VALUE_FEE"))));
        this.tvSaldo.setText(nf.format(saldo) + "");
        // Filled with the unformatted extra so the value read back on accept parses with
        // Double.parseDouble.
        this.etAbono.setText(getIntent().getStringExtra("CREDIT SUBSCRIBED"));

        // CLIENT_APODO must be present; an empty value hides the nickname view, otherwise it is
        // shown in parentheses, e.g. "(Flaco)".
        if (getIntent().getStringExtra("CLIENT_APODO").isEmpty()) {
            tvApodo.setVisibility(View.GONE);
        } else {
            tvApodo.setText("(" + getIntent().getStringExtra("CLIENT_APODO") + ")");
        }
        // Focus starts on the amount, since it is the only editable field.
        this.etAbono.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One menu holds both accept and delete; onPrepareOptionsMenu decides whether delete is
        // visible.
        getMenuInflater().inflate(R.menu.menu_aceptar_eliminar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow leaves like back, without sending anything.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menuItemAceptar) {
            // Stored in a field because editAbono runs later, from a dialog callback, and must
            // send exactly this value.
            this.monto = etAbono.getText().toString().trim();
            if (TextUtils.isEmpty(monto)) {
                etAbono.setError("Complete este campo");
                etAbono.requestFocus();
            } else {
                // An amount equal to the ceiling is accepted: with saldo 500, entering 500 goes on
                // to confirmation, while 500.5 shows the error.
                if (Double.parseDouble(monto) > this.saldo) {
                    etAbono.setError("Abono supera el saldo del crédito");
                    etAbono.requestFocus();
                } else {
                    alertEdit();
                }

            }
        } else if (id == R.id.menuItemEliminar) {
            alertDelete();
        }
        // Every branch, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void alertEdit() {
        // Confirmation only; the request starts after the user presses accept, once this dialog is
        // dismissed.
        dialog = new SweetAlertDialog(this);
        dialog.setContentText(getString(R.string.abono_editar));
        dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
            sweetAlertDialog.dismiss();
            editAbono();
        });
        dialog.show();
    }

    private void editAbono() {
        try {
            // Non-cancelable so it cannot be dismissed while the request runs; the callbacks turn
            // this same dialog into the outcome instead of opening a new one.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.processing));
            dialog.setCancelable(false);
            dialog.show();
            // enqueue runs the request asynchronously, and Retrofit on Android delivers the
            // callbacks on the main thread, so they can update the dialog directly.
            ApiAdapter.getApiService().ABONO_EDITAR(token, this.idAbono, this.monto).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A true status means the change was saved: continue closes the screen
                            // with result code 1, letting the caller tell an edit from a deletion
                            // (2).
                            if (response.body().isStatus()) {
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    setResult(1);
                                    finish();
                                });
                            } else {
                                // The server's own message is shown and the screen stays open so
                                // the amount can be changed and sent again.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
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
                        // Any other HTTP error shows the generic connection message and leaves the
                        // screen open.
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    // Reached when no usable response arrives, for example on a network error; it
                    // shows the same message as an HTTP error.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void alertDelete() {
        // Same confirmation flow as alertEdit, leading to deleteAbono.
        dialog = new SweetAlertDialog(this);
        dialog.setContentText(getString(R.string.abono_eliminar));
        dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
            sweetAlertDialog.dismiss();
            deleteAbono();
        });
        dialog.show();
    }

    private void deleteAbono() {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setCancelable(false);
            dialog.setContentText(getString(R.string.processing));
            dialog.show();
            // Only the payment id is sent; whatever is typed in the amount field plays no part in
            // a deletion.
            ApiAdapter.getApiService().ABONO_ELIMINAR(this.token, this.idAbono).enqueue(new Callback<ApiResponse>() {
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
                                    // Result code 2 marks a deletion, as opposed to 1 for an edit.
                                    setResult(2);
                                    finish();
                                });
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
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
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // An idEntrada of "0" marks the credit's initial payment, so delete is hidden and the
        // label reads "Abono inicial"; any other integer, e.g. "3", shows delete and the label
        // "Abono".
        if (Integer.parseInt(idEntrada) == 0){
            menu.findItem(R.id.menuItemEliminar).setVisible(false);
            this.tvAbonoEditar.setText("Abono inicial");
        } else {
            menu.findItem(R.id.menuItemEliminar).setVisible(true);
            this.tvAbonoEditar.setText("Abono");
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
