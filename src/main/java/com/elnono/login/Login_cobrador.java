/*
 * Runs the collector login screen: each time it is created it first compares the remotely
 * published version with this build, then either offers a biometric prompt or prefills the saved
 * user name. Sign-in validates both fields, shows a blocking progress dialog, sends the
 * credentials through ApiAdapter and then branches on the server's answer. On success
 * SessionManager stores the route, token and credentials, and ActivityHome is opened. The dialog
 * field is shared: signIn creates it, and the Retrofit callbacks, setManager, msgException and
 * routeTheme later change or dismiss that same instance. A menu item switches to the admin side
 * through MainActivity.
 */
package com.elnono.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.BuildConfig;
import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.home.ActivityHome;
import com.elnono.models.Login;
import com.elnono.system.RemoteConfig;
import com.elnono.system.SessionManager;
import com.elnono.theme.Theme;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import org.jetbrains.annotations.NotNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login_cobrador extends AppCompatActivity
{
    /**
     * Tag for the Log.e calls made when the server answers with an HTTP error or an empty body.
     */
    private static final String TAG = "Login_Cobrador";
    /**
     * Started just before each login request and stopped in onResponse, onFailure or the catch
     * block.
     */
    private Trace mTrace;
    private TextView tvIP;
    private TextInputEditText etUser, etPass;
    private ImageButton ibBiometric;
    private SessionManager manager;
    /**
     * Captured in signIn when the request is sent; setManager reads them afterwards to save
     * exactly the credentials that were accepted.
     */
    private String user, pass;
    /**
     * Created by versionCheck or signIn and then changed in place, so later steps assume a dialog
     * already exists.
     */
    private SweetAlertDialog dialog;
    /**
     * Set to true only after a successful biometric match; the response handler reads it to decide
     * whether stored biometric login must be turned off.
     */
    private Boolean biometricSignIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // layout uses it.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_cobrador);
        setTitle(R.string.modulo_cobrador);
        loadControls();
    }

    private void loadControls()
    {
        manager = new SessionManager(this);
        LinearLayout layoutHeader = findViewById(R.id.layout);
        LinearLayout layoutForm = findViewById(R.id.L2);
        Animation uptodown = AnimationUtils.loadAnimation(this,R.anim.uptodown);
        Animation downtoup = AnimationUtils.loadAnimation(this,R.anim.downtoup);
        layoutHeader.setAnimation(uptodown);
        layoutForm.setAnimation(downtoup);
        etUser = this.findViewById(R.id.etLoginUsuario);
        etPass = this.findViewById(R.id.etLoginClave);
        tvIP = this.findViewById(R.id.textViewIP);
        // Clearing the transformation method shows the user name exactly as typed.
        etUser.setTransformationMethod(null);
        ibBiometric = findViewById(R.id.imageButtonBiometricCobra);
        ibBiometric.setOnClickListener(v -> checkBiometric());
        findViewById(R.id.btnEnter).setOnClickListener(v -> signIn());

        // Pressing Enter in the password field signs in just like the button. Only ACTION_DOWN is
        // handled, so one key press sends one request, and returning true consumes the key.
        etPass.setOnKeyListener((v, keyCode, event) ->
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    signIn();
                    return true;
                }
            }
            return false;
        });
        loadData();
    }

    private void nextAdmin()
    {
        // Sets the user type flag to true. finishAffinity then closes this activity and those
        // below it in the task, so Back from MainActivity does not come back here.
        manager.setTypeUser(true);
        this.finishAffinity();
        startActivity(new Intent().setClass(this, MainActivity.class));
    }

    /**
     * Does nothing while an update is required. Otherwise, if the collector enabled biometrics,
     * the button is shown and the prompt opens at once; if not, the button is hidden and the saved
     * user is filled in.
     */
    private void loadData()
    {
        if (versionCheck())
        {
            if(manager.getCollectorBiometric())
            {
                ibBiometric.setVisibility(View.VISIBLE);
                checkBiometric();
            }
            else
            {
                ibBiometric.setVisibility(View.GONE);
                getSavedUser();
            }
        }
    }

    private void getSavedUser()
    {
        // With no saved user the cursor goes to the user field; with one, the name is filled in
        // and the cursor moves to the password.
        String savedUser= manager.getCollectorUser();
        if(savedUser.isEmpty())
        {
            etUser.requestFocus();
        }
        else
        {
            etUser.setText(savedUser);
            etPass.requestFocus();
        }
    }

    private Boolean versionCheck()
    {
        // Integer.parseInt throws NumberFormatException if the remote value is not numeric. For
        // example, remote 12 against build 11 shows the update dialog and returns false, while 11
        // or lower returns true.
        int version= Integer.parseInt(RemoteConfig.getVersion());
        String url= RemoteConfig.getUrl();
        // A newer version than this build is published
        if(version> BuildConfig.VERSION_CODE)
        {
            dialog= new SweetAlertDialog(this, -1);
            dialog.setTitleText(R.string.title_new_version);
            // The dialog cannot be cancelled, so its only action is the confirm button, which
            // opens the published URL with ACTION_VIEW.
            dialog.setCancelable(false);
            dialog.setContentText(getString(R.string.msg_update_app));
            dialog.setConfirmButton(R.string.btn_aceptar,(sweetAlertDialog) ->
            {
                sweetAlertDialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            });
            dialog.show();
            return false;
        }
        else return true;
    }

    private void checkBiometric()
    {
        // Acts only when biometrics are enabled for the collector. A BIOMETRIC_SUCCESS result
        // opens the prompt, each listed error shows a toast, and any unlisted result does nothing.
        if(manager.getCollectorBiometric())
        {
            BiometricManager biometricManager = BiometricManager.from(this);
            switch (biometricManager.canAuthenticate())
            {
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                    toast(getString(R.string.biometric_unavailable));
                    break;
                case BiometricManager.BIOMETRIC_SUCCESS:
                    showBiometricPrompt();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    toast(getString(R.string.biometric_none_enrolled));
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    toast(getString(R.string.biometric_no_hardware));
                    break;
            }
        }
    }

    private void toast(String mensaje)
    {
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }

    private void showBiometricPrompt()
    {
        // A Handler created on the main thread posts the callbacks back to it, so they can touch
        // the views directly.
        Executor executor = new Handler()::post;
        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_collector_title))
                .setSubtitle(getString(R.string.biometric_subtitle))
                .setNegativeButtonText(getString(R.string.btn_cancelar)).build();
        final BiometricPrompt biometricPrompt = new BiometricPrompt(this,executor, new BiometricPrompt.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationError(int errCode, @NonNull CharSequence errString)
            {
                super.onAuthenticationError(errCode, errString);
                // Errors, including a cancel, fall back to manual login with the saved user
                // prefilled.
                getSavedUser();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result)
            {
                super.onAuthenticationSucceeded(result);
                BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
                // Set before signIn so the response handler knows these credentials came from
                // storage and not from typing.
                biometricSignIn= true;
                etUser.setText(manager.getCollectorUser());
                etPass.setText(manager.getCollectorPassword());
                signIn();
            }

            @Override
            public void onAuthenticationFailed()
            {
                super.onAuthenticationFailed();
                // A finger that does not match leaves the prompt open, so only a toast is shown.
                toast(getString(R.string.biometric_authentication_failed));
            }
        });
        biometricPrompt.authenticate(promptInfo);
    }

    private void signIn()
    {
        // The version is checked again here, so a screen left open cannot log in after a newer
        // version is published.
        if(versionCheck())
        {
            // requireNonNull turns a null Editable into a NullPointerException instead of passing
            // null to the API.
            user = Objects.requireNonNull(etUser.getText()).toString();
            pass = Objects.requireNonNull(etPass.getText()).toString();

            // The user name is checked first, so only one field error appears at a time.
            if (TextUtils.isEmpty(user))
            {
                etUser.setError(getString(R.string.complete_fields));
                etUser.requestFocus();
            }
            else if (TextUtils.isEmpty(pass))
            {
                etPass.setError(getString(R.string.complete_fields));
                etPass.requestFocus();
            }
            else
            {
                // A progress dialog that cannot be dismissed blocks the screen until a callback or
                // the catch block turns it into a message.
                dialog= new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentText(getString(R.string.progress_wait));
                dialog.show();

                try
                {
                    mTrace =FirebasePerformance.getInstance().newTrace("LOGIN_COLLECTOR");
                    mTrace.start();
                    ApiAdapter.clearAPI();
                    Date currentTime= Calendar.getInstance().getTime();                     //Registro local
                    // The timestamp is formatted in the device's default locale style and sent as
                    // the fourth argument of LOGIN.
                    String mydate= DateFormat.getDateTimeInstance().format(currentTime);
                    ApiAdapter.getApiService().LOGIN(user,pass,false,mydate).enqueue(new Callback<Login>()
                    {
                        @Override
                        public void onResponse(@NotNull Call<Login> call, @NotNull Response<Login> response)
                        {
                            mTrace.stop();
                            // HTTP errors and empty bodies show a connection error. A false status
                            // shows the server's message. A true status with an inactive account
                            // shows the recharge notice, and only when both flags are true does
                            // setManager run.
                            if(response.isSuccessful())
                            {
                                if(response.body()!=null)
                                {
                                    if (response.body().isStatus())
                                    {
                                        if(response.body().isAccountStatus()) setManager(response);
                                        else
                                        {
                                            dialog.changeAlertType(-1);
                                            dialog.setTitle(R.string.notice);
                                            dialog.setContentText(getString(R.string.recharge_account));
                                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                                        }
                                    }
                                    else
                                    {
                                        // The stored password was rejected, so biometric login is
                                        // switched off, its button hidden and the password cleared
                                        // for retyping.
                                        if(biometricSignIn && manager.getCollectorBiometric())
                                        {
                                            manager.setCollectorBiometric(false);
                                            ibBiometric.setVisibility(View.GONE);
                                            etPass.setText("");
                                            etPass.requestFocus();
                                        }
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setContentText(response.body().getMessage());
                                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                                    }
                                }
                                else
                                {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.connction_error));
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                    Log.e(TAG, response.message());
                                }
                            }
                            else
                            {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                                Log.e(TAG, response.message());
                            }
                        }

                        @Override
                        public void onFailure(@NotNull Call<Login> call,@NotNull Throwable t)
                        {
                            // Reached on network or conversion failures; the progress dialog
                            // becomes a connection-error message.
                            mTrace.stop();
                            t.printStackTrace();
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));//conexion a servidor
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    });
                }catch (Exception e){
                    mTrace.stop();
                    e.printStackTrace();
                    msgException();
                }
            }
        }
    }

    private void setManager(@NotNull Response<Login> response)
    {
        try
        {
            manager.setEditAdminStatus(false);
            // This comparison must run before setCollectorUser overwrites the saved user. A login
            // by a different account turns biometrics off, so the fingerprint will not fill in
            // another account's credentials.
            if(!user.equals(manager.getCollectorUser())) manager.setCollectorBiometric(false);

            // Both server dates use the yyyy-MM-dd pattern. Any parse failure falls into the catch
            // below.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            if(response.body()!=null)
            {
                manager.setRouteId(response.body().getId());
                manager.setCollectorToken(response.body().getToken());
                manager.setCollectorUser(user);
                manager.setCollectorPassword(pass);

                manager.setRouteName(response.body().getNombre());
                manager.setRouteCity(response.body().getCiudad());

                Date pay= format.parse(response.body().getPay());
                Date current= format.parse(response.body().getCurdate());

                // Only a current date strictly after the pay date shows the recharge notice, and
                // navigation waits for Continue. When the two dates are equal, it goes straight
                // on.
                if(current.after(pay))
                {
                    dialog.changeAlertType(-1);
                    dialog.setTitle(R.string.notice);
                    dialog.setContentText(getString(R.string.recharge_account));
                    dialog.setConfirmButton(getString(R.string.btn_continuar) ,(sDialog) ->
                            routeTheme(response.body().getTheme()));
                }
                else routeTheme(response.body().getTheme());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void msgException()
    {
        // Reuses the progress dialog that signIn created and turns it into the maintenance notice.
        dialog.changeAlertType(-1);
        dialog.setTitleText(R.string.volver_pronto);
        dialog.setContentText(getString(R.string.prompt_maintenance));
        dialog.setConfirmText(getString(R.string.btn_aceptar));
    }

    private void routeTheme(int theme)
    {
        manager.setRouteTheme(theme);
        // Themes numbered 20 and above set route mode to true; for example, 20 gives true and 19
        // gives false.
        if(theme>19) manager.setRouteMode(true);
        else manager.setRouteMode(false);
        // The dialog is dismissed before this activity finishes. finish removes the login screen
        // from the back stack once ActivityHome opens.
        dialog.dismiss();
        startActivity(new Intent().setClass(getApplicationContext(), ActivityHome.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item)
    {
        // itemNext leads to the admin side; the superclass is still called for every item.
        if (item.getItemId() == R.id.itemNext) nextAdmin();
        return super.onOptionsItemSelected(item);
    }
}
