/*
 * Lets the user change the amount of one fine. loadControls binds the views and loadData fills
 * them from Intent extras. The edit button then runs validateValue, which sends the new amount
 * only when it does not exceed the pending balance. editMulta posts the fine id, credit id and
 * amount with the session token and turns one progress dialog into the outcome dialog. A confirmed
 * success sets result code 1 and finishes, a 401 clears the task and opens MainActivity, and the
 * delete menu item asks for confirmation before calling deleteMulta, which logs the two ids.
 */
package com.elnono.multas.editar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.orhanobut.logger.Logger;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultasEditarActivity extends AppCompatActivity {

    private TextView tvName, tvApodo, tvValorCredito, tvMontoNeto, tvSaldoPendiente;
    private EditText etValorMulta;
    /**
     * Copied from Intent extras in loadData; each is null when the caller did not put that extra.
     */
    private String fineId;
    private String creditId;
    private String clientName;
    private String clientLastName;
    private String clientApodo;
    private String fineValue;
    private String saldoPendiente;
    private String montoNeto;
    private String creditValue;
    /**
     * One dialog field is shared by the edit request and the delete confirmation, and each use
     * replaces the previous instance.
     */
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(new Theme(this).getThemeCollector());
        setContentView(R.layout.activity_multas_editar);
        setTitle("Editar");
        // requireNonNull throws if the theme provides no action bar; the up arrow enabled here is
        // handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        loadControls();
    }

    private void loadControls() {
        tvName = findViewById(R.id.tvMultaCliente);
        tvApodo = findViewById(R.id.tvMultaApodo);
        tvValorCredito = findViewById(R.id.tvMultaValorCredito);
        tvMontoNeto = findViewById(R.id.tvMultaMontoNeto);
        tvSaldoPendiente = findViewById(R.id.tvMultaSaldoPendiente);
        etValorMulta = findViewById(R.id.etMultaValor);
        findViewById(R.id.btnEditarMulta).setOnClickListener(view -> validateValue());
        // loadData runs after the findViewById calls because it writes into those views.
        loadData();
    }

    private void loadData() {
        // These keys, including the mixed case and the space in "outstanding balance", must match
        // exactly what MultasListarActivity puts into the Intent.
        fineId = getIntent().getStringExtra("fine_id");
        creditId = getIntent().getStringExtra("CREDIT_ID");
        clientName = getIntent().getStringExtra("client_name");
        clientLastName = getIntent().getStringExtra("CLIENT_LAST_NAME");
        clientApodo = getIntent().getStringExtra("CLIENT_APODO");
        creditValue = getIntent().getStringExtra("CREDIT_VALUE");
        fineValue = getIntent().getStringExtra("fine_value");
        saldoPendiente = getIntent().getStringExtra("outstanding balance");
        montoNeto = getIntent().getStringExtra("net_amount");
        // A missing extra is formatted as the text "null", e.g. a missing last name yields "<first
        // name> null".
        tvName.setText(String.format("%s %s", clientName, clientLastName));
        tvApodo.setText(clientApodo);
        tvValorCredito.setText(creditValue);
        etValorMulta.setText(fineValue);
        tvMontoNeto.setText(montoNeto);
        tvSaldoPendiente.setText(saldoPendiente);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void validateValue() {
        String value = etValorMulta.getText().toString().trim();
        if (value.isEmpty()) {
            etValorMulta.setError("Complete este campo");
            etValorMulta.requestFocus();
        } else {
            double saldo = Double.parseDouble(saldoPendiente);
            // A fine equal to the balance is accepted: with a balance of 500, an amount of 500 is
            // sent and 500.01 is rejected.
            if (Double.parseDouble(value) <= saldo) {
                editMulta(value);
            } else {
                etValorMulta.setError("Multa supera el saldo pendiente.");
                etValorMulta.requestFocus();
            }
        }
    }

    private void editMulta(String value) {

        try {
            // The progress dialog cannot be dismissed by touch or back, so the user waits for the
            // request; the same instance is later switched to success or error.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();

            String token = Token.getTokenCollector(this);

            // enqueue runs the request off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread, which is why they can update the dialog directly.
            Call<ApiResponse> call = ApiAdapter.getApiService().MULTA_EDITAR(token, fineId, creditId, value);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NotNull Call<ApiResponse> call, @NotNull Response<ApiResponse> response) {

                    try {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // Status true means the server accepted the change; false shows
                                // the server's message with an accept button and leaves the screen
                                // open.
                                if (response.body().isStatus()) {
                                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setCancelable(false);
                                    dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {
                                        // Result code 1 is what MultasListarActivity checks before
                                        // reloading its list; the dialog is dismissed before
                                        // finish closes the activity.
                                        setResult(1);
                                        sweetAlertDialog.dismiss();
                                        finish();
                                    });
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            }
                        } else if (response.code() == 401) {
                            // A 401 is treated as an expired session.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                // finishAffinity closes this activity and the ones below it in the
                                // task before MainActivity starts, so back cannot return to them.
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });
                        } else {
                            // Any other HTTP error code shows the generic connection error.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    } catch (Exception e) {
                        // An exception while handling the response is only printed, and the dialog
                        // stays in whatever state it had reached.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<ApiResponse> call, @NotNull Throwable t) {
                    // Reached when no HTTP response arrives or the body cannot be converted.
                    t.printStackTrace();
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
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.itemMenuDelete) {

            // Deletion needs confirmation first; deleteMulta runs only after the user accepts.
            dialog = new SweetAlertDialog(this);
            dialog.setContentText("¿Desea borrar esta multa?");
            dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                sweetAlertDialog.dismiss();
                deleteMulta();
            });
            dialog.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteMulta() {
        // Logs the ids joined by an underscore, e.g. fine 12 and credit 34 give "Eliminar 12_34".
        Logger.d("Eliminar " + fineId + "_" + creditId);
    }
}
