/*
 * Collects the payer's personal details for a card or PSE payment, then hands them to the screen
 * chosen by the boolean "payment" extra. On start it pre-fills user, name, surname, email and
 * phone from the SessionManager. It then chains two network calls, first the app price and then
 * the device's public IP, keeping one progress dialog up across both. Picking a period updates
 * tiempo and the shown total, and the next button validates the form and forwards the collected
 * values as extras. A RESULT_OK from the payment screen is passed back up by closing this screen
 * with RESULT_OK.
 */
package com.elnono.admin.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.models.IpApi;
import com.elnono.system.Constant;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.google.android.material.textfield.TextInputEditText;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpaycoPersonalActivity extends AppCompatActivity {

    /**
     * Editable form fields; validateForm() re-reads their text, so any edits to the pre-filled
     * values are what get sent on.
     */
    private TextInputEditText etMontoPagar, etUsuario, etNombre, etApellido, etEmail,etPhone,etPayDniNumero,etAddress,etCity;
    private TextView tvTypePay;
    /**
     * Shared by help(), getPrice() and getIp(): the progress dialog created in getPrice() is the
     * one getIp() later dismisses or turns into an error message.
     */
    private SweetAlertDialog dialog;
    /**
     * Route and admin values start from the session, and validateForm() then overwrites the admin
     * ones with the trimmed form text.
     */
    private String routeUser, idRoute, adminNombre, adminApellido;
    private String adminPhone;
    private String adminEmail;
    /**
     * Unit price per period, parsed from the price response; zero until that response arrives.
     */
    private int priceApp;
    private JRSpinner spinnerTime;
    /**
     * Number of periods being paid for: spinner position plus one, so the first entry means 1.
     */
    private int tiempo = 1;
    private SessionManager manager;
    /**
     * Code sent as the "document" extra; stays empty until a listed document type is matched, and
     * validateForm() rejects it while empty.
     */
    private String typeDocument = "";
    private String documentNumber;
    private String address;
    private String city;
    /**
     * Public IP from GET_IP, set only when that call reports "success"; null until then.
     */
    private String ip;
    /**
     * Set by the launching screen: true opens the card flow, false the PSE flow.
     */
    private boolean paymentCard;
    /**
     * Set once a payment screen returns RESULT_OK; onBackPressed() turns it into this screen's
     * result.
     */
    private boolean refresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_epayco_personal);
        ActionBar actionBar = getSupportActionBar();
        // Fails fast with a NullPointerException if the theme gives no action bar, rather than on
        // the next line.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Información personal");

        loadControls();

    }

    private void loadControls() {

        // Created before loadData(), which reads route and admin data from it.
        manager = new SessionManager(this);

        // Input fields
        etMontoPagar = findViewById(R.id.etPayMontoPagar);
        etUsuario = findViewById(R.id.etPayUsuario);
        etNombre = findViewById(R.id.etPayNombre);
        etApellido = findViewById(R.id.etPayApellido);
        etEmail = findViewById(R.id.etPayEmail);
        etPhone = findViewById(R.id.etPayPhone);
        etPayDniNumero = findViewById(R.id.etPayDniNumero);
        etAddress = findViewById(R.id.etPayAddress);
        etCity = findViewById(R.id.etPayCity);

        tvTypePay = findViewById(R.id.typePay);

        // Spinner
        spinnerTime = findViewById(R.id.spinnerPayTimeEpayco);
        JRSpinner spinnerTypeDocument = findViewById(R.id.spinnerTypeDocument);
        // lettertype holds the labels shown in the document spinner; they are matched against
        // Constant.TYPE_DOCUMENT_LETTER to find the code to send.
        String[] lettertype =  getResources().getStringArray(R.array.type_document);
        String[] data =  getResources().getStringArray(R.array.month);
        spinnerTypeDocument.setItems(lettertype);
        spinnerTime.setItems(data);

        // Position is zero-based: position 2 gives tiempo 3, and the total is recomputed at once.
        spinnerTime.setOnItemClickListener(position -> {
            tiempo = position+1;
            calcularMonto();
        });

        findViewById(R.id.imageButtonHelp).setOnClickListener(v -> help());

        // Finds the chosen label in Constant.TYPE_DOCUMENT_LETTER and takes the code at the same
        // index in Constant.TYPE_DOCUMENT. If no label matches, typeDocument keeps its previous
        // value. If several match, the last one wins.
        spinnerTypeDocument.setOnItemClickListener(position -> {
            String type = lettertype[position];
            for (int i = 0; i < Constant.TYPE_DOCUMENT_LETTER.length; i++) {
                if (type.equals(Constant.TYPE_DOCUMENT_LETTER[i])){
                    typeDocument = Constant.TYPE_DOCUMENT[i];
                }
            }
        });

        spinnerTypeDocument.select(0);

        findViewById(R.id.buttonPayNext).setOnClickListener(v -> {
            next();
        });

        // Runs last so every view and listener above exists before data fills them and the price
        // request starts.
        loadData();

    }

    private void loadData() {
        try {

            // Defaults to false, so a launch without the extra goes to the PSE flow.
            paymentCard = getIntent().getBooleanExtra("payment", false);

            if (paymentCard){
                tvTypePay.setText("Pago con Tarjeta");
            }else tvTypePay.setText("Pago con PSE");

            // A missing key throws JSONException, which skips the remaining assignments and
            // getPrice(). Later fields stay null and no price request is made.
            idRoute = manager.getDataRoute().getString("route_id");
            routeUser = manager.getDataRoute().getString("route_user");

            adminNombre = manager.getDataConfigAdmin().getString("name_admin");
            adminApellido = manager.getDataConfigAdmin().getString("last_name_admin");
            adminEmail = manager.getAdminEmail();
            adminPhone = manager.getDataConfigAdmin().getString("phone");

            etEmail.setText(adminEmail);
            etUsuario.setText(routeUser);
            etNombre.setText(adminNombre);
            etApellido.setText(adminApellido);
            etPhone.setText(adminPhone);
            // Starts the network chain only after the form is pre-filled.
            getPrice();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void help(){
        dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        dialog.setContentText("Toda la información está protegida. Usamos cifrado SSL avanzado, y nuestro servicio está protegido por la protección de la seguridad en línea de Epayco.");
        dialog.setConfirmText(getString(R.string.btn_aceptar));
        dialog.show();
    }

    private void getPrice() {
        try {

            // Non-cancelable progress dialog that stays up through getIp(). getIp() dismisses it
            // on success, and every error path reuses it to show a message.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.progress_wait));
            dialog.setCancelable(false);
            dialog.show();

            // The call runs asynchronously; the surrounding try/catch covers only building and
            // enqueuing it, not the callbacks.
            Call<ApiResponse> call = ApiAdapter.getApiService().APP_PRICE(Token.getTokenAdmin(this));
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                // The price comes as the message text, e.g. "10" gives priceApp
                                // 10. Selecting the first period and fetching the IP happen only
                                // after this succeeds.
                                priceApp = Integer.parseInt(response.body().getMessage());
                                spinnerTime.select(0);
                                getIp();
                            } else {
                                // A false status shows the server's own message, and accepting it
                                // closes the screen.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                });
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finish();
                            });
                        }
                    } else {
                        // On 401, accepting the expired-session message clears this task's
                        // activities with finishAffinity() and starts MainActivity afresh.
                        if (response.code() == 401) {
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
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finish();
                            });
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    // On a network or conversion failure, accepting the connection-error message
                    // closes this screen.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        finish();
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getIp() {
        try {
            // Second call in the chain, made only after the price is known; unlike APP_PRICE it is
            // sent without the admin token.
            Call<IpApi> call = ApiAdapter.getApiService().GET_IP();
            call.enqueue(new Callback<IpApi>() {
                @Override
                public void onResponse(@NonNull Call<IpApi> call, @NonNull Response<IpApi> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Only a status of exactly "success" counts; Objects.equals also
                            // treats a null status as failure.
                            if (Objects.equals(response.body().getStatus(), "success")) {
                                // Dismissing the progress dialog here is what frees the form once
                                // both calls have succeeded.
                                dialog.dismiss();
                                ip = response.body().getQuery();
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                });
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finish();
                            });
                        }
                    } else {
                        // Same 401 handling as in getPrice(): back to MainActivity with the task
                        // cleared.
                        if (response.code() == 401) {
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
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finish();
                            });
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<IpApi> call, @NonNull Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        finish();
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void calcularMonto() {
        // The total is formatted in the device locale, so grouping separators vary: priceApp 1500
        // with tiempo 2 gives "3,000 USD" in an English locale.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        // The integer product is widened to double; e.g. 10 × 3 = 30.0, which NumberFormat shows
        // as "30" without a fraction.
        double amount = priceApp * tiempo;
        etMontoPagar.setText(String.format("%s USD", nf.format(amount)));
    }

    private void next() {
        // validateForm() also copies the trimmed field text into the fields forwarded below, so it
        // must run before payCard() or payPse().
        if (validateForm()){
            if (paymentCard){
                payCard();
            }else payPse();
        }
    }

    private void payPse(){
        // onActivityResult checks only the result code, not request code 2113.
        Intent intent = new Intent().setClass(this, EpaycoPayPseActivity.class);
        intent.putExtra("route_id", idRoute);
        intent.putExtra("route_user", routeUser);
        intent.putExtra("name_admin", adminNombre);
        intent.putExtra("last_name_admin", adminApellido);
        intent.putExtra("email", adminEmail);
        intent.putExtra("phone", adminPhone);
        // tiempo travels as a string, e.g. "3".
        intent.putExtra("time", String.valueOf(tiempo));
        intent.putExtra("document", typeDocument);
        intent.putExtra("number_document", documentNumber);
        intent.putExtra("ip", ip);
        intent.putExtra("city", city);
        intent.putExtra("address", address);
        startActivityForResult(intent, 2113);
    }

    private void payCard(){
        // Same extras and request code as payPse(); only the target screen differs.
        Intent intent = new Intent().setClass(this, EpaycoPayCardActivity.class);
        intent.putExtra("route_id", idRoute);
        intent.putExtra("route_user", routeUser);
        intent.putExtra("name_admin", adminNombre);
        intent.putExtra("last_name_admin", adminApellido);
        intent.putExtra("email", adminEmail);
        intent.putExtra("phone", adminPhone);
        intent.putExtra("time", String.valueOf(tiempo));
        intent.putExtra("document", typeDocument);
        intent.putExtra("number_document", documentNumber);
        intent.putExtra("ip", ip);
        intent.putExtra("city", city);
        intent.putExtra("address", address);
        startActivityForResult(intent, 2113);
    }

    private void payPaypal(){

    }

    /**
     * Checks run in a fixed order and stop at the first failure: period, document type, name,
     * surname, phone, email, document number, city, address. A failing text field gets focus and
     * an error; whitespace-only input counts as empty because of the trim.
     */
    private Boolean validateForm() {

        // Objects.requireNonNull guards against a null Editable from getText(); each value
        // overwrites the session-loaded field that is forwarded later.
        adminNombre = Objects.requireNonNull(etNombre.getText()).toString().trim();
        adminApellido = Objects.requireNonNull(etApellido.getText()).toString().trim();
        adminEmail = Objects.requireNonNull(etEmail.getText()).toString().trim();
        adminPhone = Objects.requireNonNull(etPhone.getText()).toString().trim();
        documentNumber = Objects.requireNonNull(etPayDniNumero.getText()).toString().trim();
        address = Objects.requireNonNull(etAddress.getText()).toString().trim();
        city = Objects.requireNonNull(etCity.getText()).toString().trim();

        if (tiempo == 0) {
            Toast.makeText(this, "Seleccione tiempo a contratar.", Toast.LENGTH_SHORT).show();
            return false;
        }else if (typeDocument.isEmpty()){
            Toast.makeText(this, "Seleccione tipo de documento.", Toast.LENGTH_SHORT).show();
            return  false;
        }
        else if (adminNombre.isEmpty()) {
            etNombre.requestFocus();
            etNombre.setError(getString(R.string.complete_fields));
            return false;
        }else if (adminApellido.isEmpty()) {
            etApellido.requestFocus();
            etApellido.setError(getString(R.string.complete_fields));
            return false;
        }else if (adminPhone.isEmpty()) {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.complete_fields));
            return false;
        }else if (adminEmail.isEmpty()) {
            etEmail.requestFocus();
            etEmail.setError(getString(R.string.complete_fields));
            return false;
        }else if (documentNumber.isEmpty()) {
            etPayDniNumero.requestFocus();
            etPayDniNumero.setError(getString(R.string.complete_fields));
            return false;
        }else if (city.isEmpty()) {
            etCity.requestFocus();
            etCity.setError(getString(R.string.complete_fields));
            return false;
        }else if (address.isEmpty()) {
            etAddress.requestFocus();
            etAddress.setError(getString(R.string.complete_fields));
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity. RESULT_OK
        // tells the launcher a payment screen returned RESULT_OK.
        setResult(refresh ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action-bar up arrow goes through onBackPressed() so it sets the same result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK, whatever the request code, sets refresh and closes this screen so the
        // result travels on to its launcher. Other results leave the form open.
        if (resultCode == RESULT_OK) {
            refresh = true;
            onBackPressed();
        }
    }
}
