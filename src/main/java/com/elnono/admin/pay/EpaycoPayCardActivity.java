/*
 * Collects card details, turns them into a payment token, and sends that token with the buyer and
 * route details from the launching Intent to the backend's pay endpoint. A remote-config flag
 * picks the token path. When it is false, the backend first supplies public and secret keys, and
 * the Epayco SDK tokenizes the card on the device. When it is true, the card is posted to the
 * backend, which returns the token. One SweetAlertDialog field is shared: each token step creates
 * and shows it, and pay() later switches that same dialog to a success or error state. A
 * successful payment sets RESULT_OK, and an HTTP 401 at any network step clears the task and opens
 * MainActivity.
 */
package com.elnono.admin.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.epayco.android.Epayco;
import co.epayco.android.models.Authentication;
import co.epayco.android.models.Card;
import co.epayco.android.util.EpaycoCallback;

import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardForm;
import com.braintreepayments.cardform.view.SupportedCardTypesView;
import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.models.EpaycoKey;
import com.elnono.system.RemoteConfig;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.orhanobut.logger.Logger;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpaycoPayCardActivity extends AppCompatActivity {

    /**
     * Brands drawn in the supported-types strip; this array only feeds that display, and the card
     * form does its own number validation.
     */
    private static final CardType[] SUPPORTED_CARD_TYPES = {CardType.VISA, CardType.MASTERCARD, CardType.AMEX, CardType.DINERS_CLUB, CardType.MAESTRO};
    /**
     * Replaced by each token step and then reused by pay(), so pay() always updates whichever
     * dialog the latest token step showed.
     */
    private SweetAlertDialog dialog;
    /**
     * Read once in loadData and unboxed in both loadData and generateCard; it decides whether keys
     * are fetched and which token path runs.
     */
    private Boolean tokenPhp;

    //routes params
    private String idRoute;
    /**
     * These intent extras are passed unchanged to EPAYCO_PAY; any extra the caller did not supply
     * is null here.
     */
    private String routeUser;
    private String email;
    private String name;
    private String lastName;
    private String phone;
    private String typeDocument;
    private String numberDocument;
    private String time;
    private String ip;
    private String city;
    private String address;
    /**
     * Set by either token path just before pay() reads it.
     */
    private String tokenCard;
    /**
     * Created once and overwritten with the current form values on each valid submit.
     */
    private Card cardEpayco;
    /**
     * Built only by initPay, which runs only when the flag is false and the key fetch succeeds, so
     * createTokenOld depends on that fetch having completed.
     */
    private Epayco epayco;
    private String publicKey;
    private String secretKey;
    private CardForm cardForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates with the admin theme.
        setTheme(new Theme(this).getThemeAdmin());
        // Throws NullPointerException if the applied theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_epayco_card);
        setTitle("Tarjeta");
        loadControls();
    }

    private void loadControls() {
        ((SupportedCardTypesView) findViewById(R.id.supported_card_types)).setSupportedCardTypes(SUPPORTED_CARD_TYPES);
        View button = findViewById(R.id.payButtonEpayco);
        // The button and the Enter key on the CVV field both lead to generateCard, so both submit
        // paths run the same validation.
        button.setOnClickListener(v -> generateCard());
        cardEpayco = new Card();
        cardForm = findViewById(R.id.card_form);
        // The name is disabled and the postal code and mobile are optional, so isValid only judges
        // the number, expiry and CVV.
        cardForm.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(true)
                .cardholderName(CardForm.FIELD_DISABLED)
                .postalCodeRequired(false)
                .mobileNumberRequired(false)
                .setup(this);
        // Numeric keypad with masked digits for the CVV.
        cardForm.getCvvEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cardForm.getCvvEditText().setOnKeyListener((v, keyCode, event) -> {
            // Acting only on ACTION_DOWN stops one Enter press from submitting twice, once on key
            // down and once on key up; returning true consumes the key.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                generateCard();
                return true;
            }
            return false;
        });
        loadData();
    }

    private void loadData() {
        // Must be read before the check below, since the key fetch depends on it.
        tokenPhp = RemoteConfig.createTokenEpaycoPhp();
        idRoute = getIntent().getStringExtra("route_id");
        routeUser = getIntent().getStringExtra("route_user");
        email = getIntent().getStringExtra("email");
        name = getIntent().getStringExtra("name_admin");
        lastName = getIntent().getStringExtra("last_name_admin");
        phone = getIntent().getStringExtra("phone");
        typeDocument = getIntent().getStringExtra("document");
        numberDocument = getIntent().getStringExtra("number_document");
        time = getIntent().getStringExtra("time");
        ip = getIntent().getStringExtra("ip");
        city = getIntent().getStringExtra("city");
        address = getIntent().getStringExtra("address");
        // Only the on-device SDK path needs keys; the backend path tokenizes with the admin token
        // alone.
        if (!tokenPhp) getKey();
    }

    /**
     * Shows a non-cancelable progress dialog that blocks the form until the key request answers.
     * On success it dismisses the dialog, stores the keys and builds the SDK client. A false
     * status shows the server message and finishes with RESULT_CANCELED. A null body, another HTTP
     * error or a transport failure finishes without setting a result.
     */
    private void getKey() {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.progress_wait));
            dialog.setCancelable(false);
            dialog.show();
            // Retrofit delivers these Android callbacks on the main thread, so touching the dialog
            // and finishing the activity here is allowed.
            ApiAdapter.getApiService().EPAYCO_KEY(Token.getTokenAdmin(this)).enqueue(new Callback<EpaycoKey>() {
                @Override
                public void onResponse(Call<EpaycoKey> call, Response<EpaycoKey> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getStatus()) {
                                dialog.dismiss();
                                publicKey = response.body().getKeyPublic();
                                secretKey = response.body().getKeySecret();
                                initPay();
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                                    setResult(Activity.RESULT_CANCELED);
                                    swal.dismiss();
                                    finish();
                                });
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                                swal.dismiss();
                                finish();
                            });
                        }
                    } else if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                            swal.dismiss();
                            // finishAffinity closes this activity and those below it in the task
                            // before MainActivity starts, so Back cannot return to a screen whose
                            // session has expired.
                            finishAffinity();
                            startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                            swal.dismiss();
                            finish();
                        });
                    }
                }

                @Override
                public void onFailure(Call<EpaycoKey> call, Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                        swal.dismiss();
                        finish();
                    });
                }
            });
        } catch (Exception e) {
            // Only catches exceptions thrown while building or enqueueing the request; errors
            // inside the callbacks are not caught here.
            e.printStackTrace();
        }
    }

    /**
     * Must run before createTokenOld, which uses the client built here. It sets Spanish responses,
     * and test false selects live mode rather than the SDK's test mode.
     */
    private void initPay() {
        Authentication authentication = new Authentication();
        authentication.setApiKey(publicKey);
        authentication.setPrivateKey(secretKey);
        authentication.setLang("ES");
        authentication.setTest(false);
        epayco = new Epayco(authentication);
    }

    /**
     * Checks the number, expiry and CVV for emptiness in that order and focuses the first empty
     * field. Only when all three hold text does isValid check their format. A valid card fills
     * cardEpayco and starts the token path chosen by the flag; an invalid one only shows a toast.
     */
    private void generateCard() {
        //Data card
        final String cardNumber = cardForm.getCardNumber();
        final String expirationMonth = cardForm.getExpirationMonth();
        final String expirationYear = cardForm.getExpirationYear();
        final String cvv = cardForm.getCvv();
        //Validations
        if (cardNumber.isEmpty()) {
            cardForm.getCardEditText().setError(getString(R.string.complete_fields));
            cardForm.getCardEditText().requestFocus();
        } else if (expirationMonth.isEmpty() || expirationYear.isEmpty()) {
            cardForm.getExpirationDateEditText().setError(getString(R.string.complete_fields));
            cardForm.getExpirationDateEditText().requestFocus();
        } else if (cvv.isEmpty()) {
            cardForm.getCvvEditText().setError(getString(R.string.complete_fields));
            cardForm.getCvvEditText().requestFocus();
        } else if (cardForm.isValid()) {
            // Expands a two-digit year to four digits, e.g. "27" becomes "2027"; it assumes the
            // form returns two digits.
            final String expirationYearComplete = "20".concat(expirationYear);
            cardEpayco.setNumber(cardNumber);
            cardEpayco.setMonth(expirationMonth);
            cardEpayco.setYear(expirationYearComplete);
            cardEpayco.setCvc(cvv);
            if (tokenPhp) {
                createTokenPhp();
            } else {
                createTokenOld();
            }
        } else {
            Toast.makeText(EpaycoPayCardActivity.this, "Por favor verifica la información suministrada.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tokenizes with the Epayco SDK under a new progress dialog. A response whose "status" is
     * "error" shows the description and errors and leaves the screen open, so the card can be
     * edited and resubmitted. Otherwise the "id" field is taken as the token and pay() runs while
     * this dialog is still showing progress.
     */
    private void createTokenOld() {
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.processing));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        epayco.createToken(cardEpayco, new EpaycoCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException {
                Logger.d(jsonObject);
                // get throws JSONException if "status" is missing, and onSuccess declares that
                // exception.
                if (jsonObject.get("status").equals("error")) {
                    dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    dialog.setContentText(jsonObject.getString("description") + " " + jsonObject.get("errors"));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                } else {
                    tokenCard = jsonObject.get("id").toString();
                    pay();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(e.getMessage());
                dialog.setConfirmText(getString(R.string.btn_aceptar));
            }
        });
    }

    /**
     * Posts the filled card to the backend, which tokenizes it. A true status means the message
     * field carries the token. Error handling matches getKey: a false status, null body, HTTP
     * error or failure ends the activity, and 401 restarts at MainActivity.
     */
    private void createTokenPhp() {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.progress_wait));
            dialog.setCancelable(false);
            dialog.show();
            ApiAdapter.getApiService().EPAYCO_GET_TOKEN(Token.getTokenAdmin(this), cardEpayco).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                // On success this endpoint returns the token in the message field
                                // rather than a separate field.
                                tokenCard = response.body().getMessage();
                                pay();
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                                    setResult(Activity.RESULT_CANCELED);
                                    swal.dismiss();
                                    finish();
                                });
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                                swal.dismiss();
                                finish();
                            });
                        }
                    } else if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                            swal.dismiss();
                            finishAffinity();
                            startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                            swal.dismiss();
                            finish();
                        });
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                        swal.dismiss();
                        finish();
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens no dialog of its own; it reuses the progress dialog shown by the token step, so it
     * must only run after one of those steps. Success ends with RESULT_OK. A declined payment,
     * null body, HTTP error or transport failure only reconfigures the dialog and keeps the screen
     * open for another attempt.
     */
    private void pay() {
        try {
            // Arguments are positional and must match the order of the service method's
            // parameters; the literal false is always sent in the sixth position.
            ApiAdapter.getApiService().EPAYCO_PAY(Token.getTokenAdmin(this), idRoute, email, routeUser, time, false, tokenCard, typeDocument, numberDocument, name, lastName, phone, ip, city, address).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                // The success dialog cannot be cancelled, so the only way out is
                                // the confirm button, which sets RESULT_OK before finishing.
                                dialog.setCancelable(false);
                                dialog.setConfirmButton(R.string.btn_continuar, swal -> {
                                    setResult(Activity.RESULT_OK);
                                    swal.dismiss();
                                    finish();
                                });
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                // Dismissing only the dialog keeps the filled form, so the same
                                // card can be submitted again.
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), Dialog::dismiss);
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    } else if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), swal -> {
                            swal.dismiss();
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
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), Dialog::dismiss);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate goes through back handling, so it leaves without
        // setting a result, like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
