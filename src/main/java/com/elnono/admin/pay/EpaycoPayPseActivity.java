/*
 * Runs a bank-transfer (PSE) payment in three server steps. On creation it reads the payer's
 * details from the launching Intent and loads the bank list into a spinner. The send button then
 * requests a payment URL for the chosen bank and person type and opens it in WebEpaycoActivity.
 * When that screen returns RESULT_OK, the transaction state is queried and the server's answer
 * sets this activity's result. Fields carry the extras, the selection, and the url and
 * transactionID from the second step to the later ones; a 401 from any call ends the task's
 * activities (finishAffinity) and starts MainActivity.
 */
package com.elnono.admin.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.epayco.bank.BankData;
import com.elnono.models.epayco.bank.BankResponse;
import com.elnono.models.epayco.state.StateTransaction;
import com.elnono.models.epayco.url.PseUrlBank;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.elnono.web_view.WebEpaycoActivity;

import java.util.ArrayList;
import java.util.Objects;

import jrizani.jrspinner.JRSpinner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpaycoPayPseActivity  extends AppCompatActivity {

    /**
     * Replaced by each of the three request methods, and every callback changes whichever dialog
     * is stored at that moment, turning the progress spinner into the outcome message.
     */
    private SweetAlertDialog dialog;
    private boolean refresh=false;
    private String idRoute, routeUser, email, name, lastName, phone, typeDocument, numberDocument, time, ip, city, address;
    private String[] banks, codes;
    /**
     * codeBank stays empty until a spinner item is clicked, and typePerson defaults to "0"
     * (natural person). url and transactionID are filled together by a successful getPseUrl;
     * sendInformation treats an empty url as "no payment link requested yet".
     */
    private String codeBank = "", typePerson = "0", url = "", transactionID;

    /**
     * Bank list from step 1, assigned only when the server reports success and read only by
     * loadSpinner.
     */
    ArrayList<BankData>data;

    JRSpinner spinnerBanks;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_epayco_pse);

        //Toolbar
        setTitle("Pse Transacci\u00f3n");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        loadControls();
    }

    private void loadControls(){

        spinnerBanks = findViewById(R.id.spinnerBanks);
        // The position indexes codes, which loadSpinner fills in parallel with banks, so the code
        // stored is the one for the bank name shown at that position.
        spinnerBanks.setOnItemClickListener(position -> codeBank = codes[position]);

        findViewById(R.id.buttonPseSend).setOnClickListener(view -> sendInformation());

        RadioGroup typePersonSelect = findViewById(R.id.radioGroupTypePerson);
        // Any checked id other than radioButtonJuridica maps back to "0", so typePerson is always
        // either "0" or "1".
        typePersonSelect.setOnCheckedChangeListener((radioGroup, checkId) -> {
            if (checkId == R.id.radioButtonJuridica){
                typePerson = "1";
            } else {
                typePerson = "0";
            }
        });

        // Must run after spinnerBanks is assigned above, because the bank request's success path
        // calls loadSpinner, which writes into the spinner.
        loadData();
    }

    /**
     * Copies the payer and route details out of the launching Intent; a missing extra leaves its
     * field null, and that null is passed as-is into the payment requests.
     */
    private void loadData(){
        Intent i = getIntent();

        idRoute     =   i.getStringExtra("route_id");
        routeUser   =   i.getStringExtra("route_user");
        email       =   i.getStringExtra("email");
        name        =   i.getStringExtra("name_admin");
        lastName    =   i.getStringExtra("last_name_admin");
        phone       =   i.getStringExtra("phone");
        typeDocument = i.getStringExtra("document");
        numberDocument = i.getStringExtra("number_document");
        time        =   i.getStringExtra("time");
        ip          =   i.getStringExtra("ip");
        city        =   i.getStringExtra("city");
        address     =   i.getStringExtra("address");

        getBanks();
    }

    //Step 1: Get list of banks -----------------------------------------------------------------------------------------------
    private void getBanks(){
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.progress_wait));
        // Non-cancelable so the screen cannot be used until a callback replaces the spinner with a
        // result or an error.
        dialog.setCancelable(false);
        dialog.show();

        ApiAdapter.getApiService().EPAYCO_BANKS(
                "YOUR_EPAYCO_API_KEY"
        ).enqueue(new Callback<BankResponse>() {
            @Override
            public void onResponse(Call<BankResponse> call, Response<BankResponse> response) {
                if (response.isSuccessful()){
                    if (response.body() != null){

                        // A false success flag shows the server's own text, and the confirm button
                        // closes the screen with RESULT_CANCELED.
                        if (response.body().getSuccess()){
                            dialog.dismiss();

                            data = response.body().getData();
                            loadSpinner();
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(response.body().getTextResponse());
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                                setResult(RESULT_CANCELED);
                                alertDialog.dismiss();
                                finish();
                            });
                        }

                    } else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                            setResult(RESULT_CANCELED);
                            alertDialog.dismiss();
                            finish();
                        });
                    }
                } else if (response.code() == 401){
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.expired_session));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                        alertDialog.dismiss();
                        finishAffinity();
                        startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                    });
                } else {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                        alertDialog.dismiss();
                        finish();
                    });
                }
            }

            @Override
            public void onFailure(Call<BankResponse> call, Throwable t) {
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(getString(R.string.connction_error));
                dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                    alertDialog.dismiss();
                    finish();
                });
            }
        });
    }

    /**
     * Splits the bank list into two parallel arrays, names for display and codes for the request.
     * For example, three entries give arrays of length 3 in which codes[2] belongs to banks[2]. At
     * least one bank is expected, since banks[0] is read for the hint.
     */
    private void loadSpinner(){
        int quantity = data.size();

        banks = new String[quantity];
        codes = new String[quantity];

        for (int i = 0; i < quantity; i++){
            banks[i] = data.get(i).getBankName();
            codes[i] = data.get(i).getBankCode();
        }

        spinnerBanks.setHint(banks[0]);
        spinnerBanks.setItems(banks);
        spinnerBanks.select(0);
    }

    //Validate information to proceed -----------------------------------------------------------------------------------------------
    private void sendInformation(){
        // Once a URL is stored, later presses reopen it without a new request, even if the bank or
        // person type was changed since.
        if (validateInformation()){
            if (url.isEmpty()){
                getPseUrl();
            } else {
                openBrowser(url);
            }
        }
    }

    //Step 2: Send information to transaction ----------------------------------------------------------------------------
    private void getPseUrl(){
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.processing));
            dialog.setCancelable(false);
            dialog.show();
            // The order of arguments follows the API method's parameter list and must be kept in
            // step with it; the bank code and person type come from the current selection.
            ApiAdapter.getApiService().EPAYCO_PAY_PSE(
                    Token.getTokenAdmin(this),
                    codeBank,
                    typePerson,
                    idRoute,
                    email,
                    routeUser,
                    time,
                    false,
                    typeDocument,
                    numberDocument,
                    name,
                    lastName,
                    phone,
                    ip,
                    city,
                    address
            ).enqueue(new Callback<PseUrlBank>() {
                @Override
                public void onResponse(Call<PseUrlBank> call, Response<PseUrlBank> response) {
                    if (response.isSuccessful()){
                        if (response.body() != null){

                            // transactionID and url are stored before the confirm button is
                            // offered, so both the reopen path in sendInformation and
                            // stateTransaction can use them.
                            if (response.body().getStatus()){
                                transactionID = response.body().getTransactionID();
                                url = response.body().getUrlbanco();

                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText("Seras redirigido a la plataforma de pagos PSE.");
                                dialog.setConfirmButton(R.string.btn_aceptar, alertDialog -> {
                                    openBrowser(url);
                                    alertDialog.dismiss();
                                });

                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    } else if (response.code() == 401){
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                            alertDialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    }else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(Call<PseUrlBank> call, Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                        setResult(RESULT_CANCELED);
                        alertDialog.dismiss();
                    });
                }
            });


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Blocks the request when no bank has been chosen (empty code) or when the chosen code is "0",
     * and shows a short toast instead.
     */
    private boolean validateInformation(){
        boolean ready = false;

        if (codeBank.equals("0") || codeBank.isEmpty()){
            Toast.makeText(this, "Por favor seleccione un banco", Toast.LENGTH_SHORT).show();
        } else {
            ready = true;
        }

        return ready;
    }

    /**
     * The URL travels under the "url_driver" extra, and request code 2113 must match the check in
     * onActivityResult for the state query to run.
     */
    private void openBrowser(String url){

        Intent i = new Intent().setClass(EpaycoPayPseActivity.this, WebEpaycoActivity.class);
        i.putExtra("url_driver", url);
        startActivityForResult(i, 2113);
    }

    //Check the status of the transaction -----------------------------------------------------------------------------------------------
    private void stateTransaction(){
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.progress_wait));
            dialog.setCancelable(false);
            dialog.show();

            ApiAdapter.getApiService().EPAYCO_STATE_TRANSACTION(
                    Token.getTokenAdmin(this),
                    transactionID,
                    idRoute,
                    time,
                    routeUser
            ).enqueue(new Callback<StateTransaction>() {
                @Override
                public void onResponse(Call<StateTransaction> call, Response<StateTransaction> response) {
                    if (response.isSuccessful()){
                        if (response.body() != null){

                            // Both branches show the server's message and finish; only the status
                            // flag decides between RESULT_OK and RESULT_CANCELED for the caller.
                            if (response.body().getStatus()){

                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                                    setResult(RESULT_OK);

                                    alertDialog.dismiss();
                                    finish();
                                });

                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                                    setResult(RESULT_CANCELED);

                                    alertDialog.dismiss();
                                    finish();
                                });
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                                setResult(RESULT_CANCELED);
                                alertDialog.dismiss();
                                finish();
                            });
                        }
                    } else if (response.code() == 401){
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                            alertDialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                            alertDialog.dismiss();
                            finish();
                        });
                    }
                }

                @Override
                public void onFailure(Call<StateTransaction> call, Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                        alertDialog.dismiss();
                        finish();
                    });
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //Back and results -----------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Reports RESULT_OK only when refresh is true; otherwise the caller receives
        // RESULT_CANCELED.
        setResult(refresh ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it reports the same result as the
        // system back button.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Al volver de la pagina PSE se consulta el estado de la transaccion.
        if (requestCode == 2113 && resultCode == RESULT_OK) stateTransaction();
    }
}
