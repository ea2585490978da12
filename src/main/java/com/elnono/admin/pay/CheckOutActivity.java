/*
 * Shows an account recharge screen for one route. It reads the route id, route user and admin
 * email from the launching Intent, prices the period chosen in a spinner, and requests a Stripe
 * public key from the API. calcularMonto turns the spinner position into tiempo and the displayed
 * amounts, and pay sends tiempo with the route and email data to the charge endpoint. One
 * SweetAlertDialog field is shared by every step: each request shows it as a progress dialog, then
 * switches that same dialog to a message with the outcome. Some paths report back to the caller
 * with setResult before finishing.
 */
package com.elnono.admin.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.StripeKey;
import com.elnono.models.stripe.StripeResponse;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckOutActivity extends AppCompatActivity {

    /**
     * Output views for the gross amount, the discount and the net amount, all written by
     * calcularMonto.
     */
    private TextView tvImporte;
    private TextView tvDescuento;
    private TextView tvNeto;

    private Spinner spinnerTime;
    /**
     * A single dialog shared by the key request, pay and displayAlert; each of them replaces it
     * with a new instance.
     */
    private SweetAlertDialog dialog;

    /**
     * Extras copied from the launching Intent. adminEmail and routeUser are shown on screen, and
     * all three are sent with the charge in pay.
     */
    private String adminEmail;
    private String routeUser;
    private String idRuta;

    /**
     * Amount per unit of tiempo used by calcularMonto. Because the field is static, a change to it
     * would apply to every instance of this screen in the process.
     */
    private static int valor = 15;
    /**
     * Number of periods chosen, set to the spinner position plus one. It stays 0 until the spinner
     * reports a selection, and pay sends it unchanged.
     */
    private int tiempo;
    /**
     * Derived by calcularMonto from valor and tiempo. importe and descuento are shown as raw
     * doubles, while neto is shown formatted.
     */
    private double importe;
    private double neto;
    private double descuento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses the admin theme;
        // views inflated earlier would not pick it up.
        setTheme(new Theme(this).getThemeAdmin());
        // Throws if the theme supplies no action bar. The up arrow enabled here is handled in
        // onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_check_out);
        this.setTitle("Recarga de cuenta");

        loadControls();
    }

    private void loadControls() {
        // A missing extra comes back as null. The email and user text views then show empty text,
        // and pay would send the null values.
        idRuta = getIntent().getStringExtra("route_id");
        routeUser = getIntent().getStringExtra("route_user");
        adminEmail = getIntent().getStringExtra("email");

        spinnerTime = findViewById(R.id.spinnerPayTime);
        tvImporte = findViewById(R.id.textViewImporte);
        tvDescuento = findViewById(R.id.textViewDescuento);
        tvNeto = findViewById(R.id.textViewNeto);

        spinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is zero-based, so adding one makes the first entry mean one period;
                // for example, the third entry gives tiempo 3.
                tiempo = spinnerTime.getSelectedItemPosition() + 1;
                calcularMonto();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextView edEmail = findViewById(R.id.textViewPayEmail);
        edEmail.setText(adminEmail);

        TextView edUser = findViewById(R.id.textViewPayUser);
        edUser.setText(routeUser);

        WeakReference<CheckOutActivity> wr = new WeakReference<>(this);
        findViewById(R.id.payButton).setOnClickListener(v -> onClickPay());

        // The key request starts as soon as the controls are bound, so the screen opens behind a
        // blocking progress dialog.
        getPublicKey();
    }

    private void calcularMonto() {
        // The default-locale NumberFormat decides the separators for neto only, for example 1,500
        // in an English locale and 1.500 in a Spanish one.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        // valor * tiempo is integer arithmetic widened to double. With tiempo 3 this gives importe
        // 45.0, descuento 0.0 and neto 45.0.
        importe = valor * tiempo;
        descuento = 0.0 * importe;
        neto = importe - descuento;

        // Formatting with %s prints the raw double, so the view shows 45.0. neto goes through
        // NumberFormat instead, which in an English locale prints 45 followed by USD.
        tvImporte.setText(String.format("%s", importe));
        tvDescuento.setText(String.format("%s", descuento));
        tvNeto.setText(String.format("%s USD", nf.format(neto)));
    }

    private void onClickPay() {
    }

    private void getPublicKey() {
        // The try covers only building and enqueueing the call; the callback runs later, outside
        // it.
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.progress_wait));
            // Set non-cancelable so the user cannot reach the form until the key request ends.
            dialog.setCancelable(false);
            dialog.show();

            // Retrofit delivers these callbacks on the Android main thread, so they can update the
            // dialog directly.
            ApiAdapter.getApiService().STRIPE_KEY_PUBLIC(Token.getTokenAdmin(this)).enqueue(new Callback<StripeKey>() {
                @Override
                public void onResponse(Call<StripeKey> call, Response<StripeKey> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Only a 2xx response whose body has status true dismisses the dialog
                            // and hands the key to initPay. Every other outcome turns the same
                            // dialog into a message whose button closes the screen.
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                initPay(response.body().getKey());
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sSweetAlertDialog -> {
                                    // A refusal from the server is reported as RESULT_CANCELED.
                                    // The other error paths finish without an explicit result,
                                    // which the caller also receives as RESULT_CANCELED.
                                    setResult(RESULT_CANCELED);
                                    sSweetAlertDialog.dismiss();
                                    finish();
                                });
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sSweetAlertDialog -> {
                                sSweetAlertDialog.dismiss();
                                finish();
                            });
                        }
                    } else {
                        // A 401 means the admin token was rejected. finishAffinity clears this
                        // task's activities, and MainActivity is started fresh.
                        if (response.code() == 401) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sSweetAlertDialog -> {
                                sSweetAlertDialog.dismiss();
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sSweetAlertDialog -> {
                                sSweetAlertDialog.dismiss();
                                finish();
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Call<StripeKey> call, Throwable t) {
                    // Network and response-conversion failures end the same way as an unexpected
                    // status: a message is shown, then the screen finishes on confirm.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sSweetAlertDialog -> {
                        sSweetAlertDialog.dismiss();
                        finish();
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPay(String key) {
    }

    /**
     * Charges the route through the API with a card token. It sends tiempo, the same value used
     * for the on-screen amount, along with the route id, admin email and route user.
     */
    private void pay(String stripeToken) {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.progress_wait));
            // Unlike the key request, this progress dialog is not set non-cancelable here.
            dialog.show();

            ApiAdapter.getApiService()
                    .STRIPE_PAY(Token.getTokenAdmin(this),
                            idRuta,
                            stripeToken,
                            adminEmail,
                            routeUser,
                            tiempo,
                            false)
                    .enqueue(new Callback<StripeResponse>() {
                        @Override
                        public void onResponse(Call<StripeResponse> call, Response<StripeResponse> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    if (response.body().getStatus()) {
                                        // Success sets RESULT_OK and closes the screen only after
                                        // the user confirms.
                                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        dialog.setContentText("Gracias por confiar en nosotros, su cuenta se ha cargado correctamente.");
                                        dialog.setCancelable(false);
                                        dialog.setConfirmButton(R.string.btn_continuar, sSweetAlertDialog -> {
                                            setResult(RESULT_OK);
                                            sSweetAlertDialog.dismiss();
                                            finish();
                                        });

                                    } else {
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        // A declined charge shows the seller message from the
                                        // charge outcome. RESULT_CANCELED is set, but finish is
                                        // not called, so the screen stays open.
                                        dialog.setContentText(response.body().getCharge().getOutcome().getSellerMessage());
                                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sSweetAlertDialog -> {
                                            setResult(RESULT_CANCELED);
                                            sSweetAlertDialog.dismiss();
                                        });
                                    }
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.connction_error));
                                    // Only the button text is changed here and no listener is
                                    // attached, so nothing in this code finishes the screen on
                                    // this path.
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            } else {
                                // Handles a 401 the same way as the key request: expired-session
                                // message, cleared task and a fresh MainActivity.
                                if (response.code() == 401) {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.expired_session));
                                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sSweetAlertDialog -> {
                                        sSweetAlertDialog.dismiss();
                                        finishAffinity();
                                        startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                    });
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.connction_error));
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<StripeResponse> call, Throwable t) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            // Dialog::dismiss closes only the dialog, so the activity stays open
                            // after a failed call.
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), Dialog::dismiss);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayAlert(String title, Boolean flag) {
        // Runs on the UI thread, so this method can be called from any thread. It replaces the
        // shared dialog field with a new instance.
        runOnUiThread(() -> {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(title);
            dialog.setConfirmButton(R.string.btn_aceptar, sSweetAlertDialog -> {
                // With flag false the button dismisses the dialog. With flag true the listener
                // does nothing, so this code leaves the dialog showing.
                if (!flag) {
                    sSweetAlertDialog.dismiss();
                }
            });
            dialog.show();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and is treated as a back
        // press; other items go to the default handling.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
