/*
 * Runs the administrator login screen with Firebase email and password auth, plus a biometric
 * shortcut that re-fills the stored email and password. A successful sign-in or new account goes
 * through updateUI: an unverified account gets a verification email, and a verified one gets a
 * fresh ID token. checkEmail then sends that token to the app's API through ApiAdapter, and the
 * reply either stores the admin profile via setManager, opens registration, or shows an error. The
 * fields email, password and dialog are shared by every step, and each step replaces the dialog
 * the previous one showed. A Remote Config version check can block sign-in and the server check,
 * and onStart reruns updateUI each time the screen becomes visible.
 */
package com.elnono.admin.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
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
import com.elnono.admin.home.HomeAdminActivity;
import com.elnono.admin.register.RegisterAdminActivity;
import com.elnono.api.ApiAdapter;
import com.elnono.configurar_ip.ActivityConfiguracionIP;
import com.elnono.models.LoginAdmin;
import com.elnono.system.SessionManager;
import com.elnono.theme.Theme;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.jetbrains.annotations.NotNull;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginAdminActivity extends AppCompatActivity {
    private SessionManager manager;
    private Trace mTrace;
    /**
     * Hold the last values read by signIn, the register dialog or the password-reset dialog;
     * validateEmail and validatePass check these fields rather than the EditText they receive, so
     * each caller assigns them before validating.
     */
    private String password,email;
    private FirebaseAuth mAuth;
    private FirebaseRemoteConfig remoteConfig;
    private TextInputEditText etEmail,etPass;
    /**
     * Single shared dialog reference; each step assigns a new dialog here, and async callbacks act
     * on whatever dialog the field holds when they run.
     */
    private SweetAlertDialog dialog;
    private ImageButton ibBiometric;
    /**
     * Set to true only after a successful biometric match; nothing here sets it back to false, so
     * it stays true for the rest of this activity's life.
     */
    private Boolean biometricSignIn  = false;
    /**
     * Tap counter for the hidden IP-configuration access; it is not reset, so the fifth tap and
     * every tap after it open the screen.
     */
    private int cant = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the layout inflates with the admin
        // theme.
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_login_admin);
        setTitle(R.string.modulo_administrador);
        loadControls();

    }

    /**
     * Binds views and listeners, shows the biometric button only under the stored-credential rule
     * below, pre-fills the saved email and ends with a version check.
     */
    private void loadControls() {
        LinearLayout L1 = findViewById(R.id.L1);
        LinearLayout L2 = findViewById(R.id.L2);
        Animation animacion = AnimationUtils.loadAnimation(this,R.anim.uptodown_admin);
        Animation movimiento = AnimationUtils.loadAnimation(this,R.anim.downtoup_admin);
        L1.setAnimation(animacion);
        L2.setAnimation(movimiento);

        // versionCheck, called at the end of this method and before sign-in, reads the values this
        // instance currently holds.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        etEmail = findViewById(R.id.editTextEmail);
        etPass = findViewById(R.id.editTextPassword);
        mAuth = FirebaseAuth.getInstance();
        Button buttonInit = findViewById(R.id.buttonLoginEnter);
        TextView register = findViewById(R.id.textViewRegistrar);
        TextView olvidoClave = findViewById(R.id.textViewOlvidoClave);
        ibBiometric = findViewById(R.id.imageButtonBiometric);
        TextView tvTestIP = findViewById(R.id.textViewIP);

        manager = new SessionManager(this);

        // The button appears only when biometrics are enabled and both a stored email and a stored
        // password exist; for example, the flag on with an empty stored password still hides it.
        if (manager.getAdminBiometric()){
            if (!manager.getAdminEmail().isEmpty() && !manager.getAdminPassword().isEmpty()){
                ibBiometric.setVisibility(View.VISIBLE);
            }else {
                ibBiometric.setVisibility(View.GONE);
            }
        }else {
            ibBiometric.setVisibility(View.GONE);
        }

        buttonInit.setOnClickListener(v -> signIn());
        // Only the ACTION_DOWN of Enter signs in and consumes the event; the matching ACTION_UP
        // returns false, so one key press calls signIn once.
        etPass.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                if (keyCode == KeyEvent.KEYCODE_ENTER){
                    signIn();
                    return true;
                }
            return false;
        });
        register.setOnClickListener(v -> register());

        olvidoClave.setOnClickListener(v -> {
            dialogPasswordReset();
        });

        ibBiometric.setOnClickListener(v -> checkBiometric());

        // Hidden access to the IP configuration after five taps
        tvTestIP.setOnClickListener(v -> {
            cant += 1;
            if (cant >= 5){
                startActivity(new Intent().setClass(getApplicationContext(), ActivityConfiguracionIP.class));
            }
        });
        // With a saved email, focus moves to the password so the user only types that.
        String emailGuardado = manager.getAdminEmail();
        if (!emailGuardado.isEmpty()){
            etEmail.setText(emailGuardado);
            etPass.requestFocus();
        }

        // The returned flag is ignored here; an outdated app just shows the blocking update
        // dialog.
        versionCheck();
    }

    /**
     * Acts only while the biometric flag is on. Missing hardware, unavailable hardware or no
     * enrolled biometrics turn the flag off in SessionManager and show a toast. Any other status
     * code does nothing, and the button's visibility is not changed here.
     */
    private void checkBiometric(){
        if (manager.getAdminBiometric()){
            BiometricManager biometricManager = BiometricManager.from(this);
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    showBiometricPrompt();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    manager.setAdminBiometric(false);
                    toast(getString(R.string.biometric_no_hardware));
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    manager.setAdminBiometric(false);
                    toast(getString(R.string.biometric_unavailable));
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    manager.setAdminBiometric(false);
                    toast(getString(R.string.biometric_none_enrolled));
                    break;
                default:
                    break;
            }
        }
    }

    private void showBiometricPrompt() {

        try {
            // A Handler created without a looper uses the current thread's looper, the main thread
            // here, so the callbacks below can touch views.
            Handler handler = new Handler();
            Executor executor = handler::post;
            String title = getString(R.string.biometric_admin_title);

            // Device credentials are not allowed on this prompt, so the builder needs the negative
            // button text. Pressing that button reports ERROR_NEGATIVE_BUTTON, which the error
            // callback skips.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setSubtitle(getString(R.string.biometric_subtitle))
                    .setNegativeButtonText(getString(R.string.btn_cancelar))
                    .build();

          BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
              @Override
              public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                  super.onAuthenticationError(errorCode, errString);
                  // A user cancel is silent; any other error, such as too many attempts, is shown
                  // as a toast.
                  if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON)
                      return;
                  toast("Authentication : " + errString);
              }

              @Override
              public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                  super.onAuthenticationSucceeded(result);

                  BiometricPrompt.CryptoObject authenticatedCryptoObject = result.getCryptoObject();
                  etPass.clearFocus();
                  // The stored credentials are written into the form, so signIn reads, trims and
                  // validates them exactly like typed input.
                  etEmail.setText(manager.getAdminEmail());
                  etPass.setText(manager.getAdminPassword());
                  // Marks this attempt as biometric so that a failed sign-in disables the
                  // biometric shortcut.
                  biometricSignIn = true;

                  signIn();
              }

              @Override
              public void onAuthenticationFailed() {
                  super.onAuthenticationFailed();
                  toast(getString(R.string.biometric_authentication_failed));
              }
          });
            biometricPrompt.authenticate(promptInfo);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    // ####################################
    //  CHECK VERSION APP
    // ####################################
    private Boolean versionCheck(){
        // Integer.parseInt throws NumberFormatException when the remote value is not a decimal
        // integer, and this method does not catch it.
        int versionActual = Integer.parseInt(remoteConfig.getString("version_code"));
        String urlDriver = remoteConfig.getString("url_driver");
        // Example: remote version 12 against build version 10 shows a non-cancelable dialog and
        // returns false, which blocks signIn and checkEmail; equal or lower remote versions return
        // true.
        if (versionActual> BuildConfig.VERSION_CODE){
            dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            dialog.setTitleText(R.string.title_new_version);
            dialog.setCancelable(false);
            dialog.setContentText(getString(R.string.msg_update_app));
            dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                sweetAlertDialog.dismiss();
                // The local admin data and Firebase session are cleared before the browser opens
                // the update link, so the next launch starts signed out.
                signOut();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlDriver));
                startActivity(i);
            });
            dialog.show();
            return false;
        }
        return true;
    }

    // ####################################
    //  NEXT TYPE USER
    // ####################################
    private void nextCobra(){
        // Switches to the other user type, then finishAffinity clears this task's activities
        // before MainActivity starts.
        manager.setTypeUser(false);
        finishAffinity();
        startActivity(new Intent().setClass(this, MainActivity.class));
    }

    // ####################################
    // REGISTRAR CUENTA CON EMAIL Y PASSWORD
    // ####################################
    private void register(){
        // Inflated with a null parent because SweetAlertDialog hosts the view.
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(R.layout.input_login,null);
        EditText etRegistrarEmail = dialogView.findViewById(R.id.etRegisterEmail);
        EditText etRegistrarPass = dialogView.findViewById(R.id.etRegisterPass);

        dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        dialog.setCancelText(getString(R.string.btn_cancelar));
        dialog.setCustomView(dialogView);
        dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
            // Trimmed values go into the shared fields first because the validators read those
            // fields; while either check fails the dialog stays open and the error shows on the
            // field.
            password = etRegistrarPass.getText().toString().trim();
            email = etRegistrarEmail.getText().toString().trim();
            if (validateEmail(etRegistrarEmail) && validatePass(etRegistrarPass)){
                sweetAlertDialog.dismiss();
                createAccount();
            }
        }); dialog.show();
    }

    // ####################################
    // INICIAR SESIÓN CON EMAIL Y PASSWORD
    // ####################################
    private void signIn(){
        // Input is trimmed, so spaces around the email or password neither count toward validation
        // nor reach Firebase.
        password = etPass.getText().toString().trim();
        email = etEmail.getText().toString().trim();

        // The && chain short-circuits: versionCheck runs only when both fields are valid, and if
        // it fails its update dialog replaces any sign-in.
        if (validateEmail(etEmail) && validatePass(etPass) && versionCheck()){
            FirebasePerformance mPerformance = FirebasePerformance.getInstance();
            // The trace covers the time from just before the Firebase request until its completion
            // listener runs.
            mTrace = mPerformance.newTrace("LOGIN_ADMIN");
            mTrace.start();

            // This progress dialog cannot be dismissed by the user; on failure it is turned into
            // the error message in place.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentText(getString(R.string.iniciando_sesion));
            dialog.show();

            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, task -> {
                        // Stopped first so both outcomes end the trace.
                        mTrace.stop();
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            if (manager.getAdminBiometric()){
                                // A sign-in with a different account turns biometrics off, since
                                // the stored email and password are about to be replaced by this
                                // account's.
                                if (!manager.getAdminEmail().equals(email) || manager.getAdminEmail().isEmpty()){
                                    manager.setAdminBiometric(false);
                                }
                            }
                            // These stored values feed the email pre-fill and the biometric refill
                            // next time.
                            manager.setAdminEmail(email);
                            manager.setAdminPassword(password);
                            dialog.dismiss();
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        }else {
                            // If sign in fails, display a message to the user.
                            if (biometricSignIn){
                                if (manager.getAdminBiometric()){
                                    manager.setAdminBiometric(false);
                                    ibBiometric.setVisibility(View.GONE);
                                }
                            }
                            String error;
                            try {
                                // Rethrowing the task's exception lets the catch clauses pick a
                                // message by type; a missing exception becomes a
                                // NullPointerException, which the generic clause turns into its
                                // message.
                                throw Objects.requireNonNull(task.getException());
                            } catch (FirebaseAuthInvalidCredentialsException e) {
                                e.printStackTrace();
                                error = getString(R.string.Auth_Invalid_Credentials);
                            } catch (FirebaseAuthInvalidUserException e) {
                                e.printStackTrace();
                                error = getString(R.string.Auth_Invalid_User);
                            } catch (FirebaseTooManyRequestsException e) {
                                e.printStackTrace();
                                error = getString(R.string.Too_Many_Requests);
                            } catch (Exception e) {
                                e.printStackTrace();
                                error = e.getMessage();
                            }
                            // The same progress dialog is converted into a message dialog instead
                            // of opening a second one.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(error);
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    });
        }
    }

    // ####################################
    // ACTUALIZAR INFORMACION DE USUARIO
    // ####################################
    private void updateUI(FirebaseUser user) {
        // A null user, as from onStart when nobody is signed in, falls through to checkBiometric,
        // which may open the prompt right away.
        if (user != null) {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.optener_token));
            dialog.show();

            // The account's email replaces the field, so checkEmail sends the right email even
            // when reached from onStart without any typing.
            email = user.getEmail();
            // Check is user is verified or not.
            if (user.isEmailVerified()){
                // forceRefresh true asks Firebase for a new ID token instead of a cached one
                // before it goes to the server.
                user.getIdToken(true).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Dismissed here because checkEmail shows its own progress dialog.
                        dialog.dismiss();
                        String idToken = Objects.requireNonNull(task.getResult()).getToken();
                        checkEmail(idToken);

                    } else {
                        String error;
                        try {
                            throw Objects.requireNonNull(task.getException());
                        } catch (Exception e) {
                            error = e.getMessage();
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(error);
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    }
                });
            }else {
                // Unverified accounts never reach the server check; they get a verification email
                // instead.
                dialog.dismiss();
                sendEmailVerification(user.getEmail());
            }
        }else {
            checkBiometric();
        }
    }

    // ####################################
    // COMPROBAR SI EL USUARIO EXISTE EN EL SERVIDOR
    // ####################################
    private void checkEmail(String idToken) {
        // Gated by the version check; an outdated app stops here with the update dialog.
        if (versionCheck()){
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setCancelable(false);
            dialog.setContentText(getString(R.string.validando_informacion));
            dialog.show();
            try{
                ApiAdapter.clearAPI();
                // The timestamp is formatted in the device's default locale and time zone.
                String date = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                // Sends the fresh ID token, the timestamp and the account email; on Android,
                // Retrofit runs the enqueue callbacks on the main thread, so they can update the
                // dialog.
                Call<LoginAdmin> call = ApiAdapter.getApiService().LOGIN_ADMIN(idToken, date, email);
                call.enqueue(new Callback<LoginAdmin>() {
                    @Override
                    public void onResponse(@NotNull Call<LoginAdmin> call, @NotNull Response<LoginAdmin> response) {
                        if (response.isSuccessful()){
                            if (response.body() != null){
                                // status true means the server recognized the account; the fields
                                // below are read from that reply.
                                if (response.body().isStatus()){
                                    // FOUND USER
                                    dialog.dismiss();
                                    String token = response.body().getToken();
                                    String nombre = response.body().getNombre();
                                    String apellido = response.body().getApellido();
                                    String ruta = response.body().getRutas();
                                    String telefono = response.body().getTelefono();
                                    String registro = response.body().getRegistro();
                                    String tipo = response.body().getState();
                                    int theme = response.body().getTheme();
                                    // A state of "0" is refused: the notice is shown on the
                                    // dismissed dialog, and confirming signs out and closes this
                                    // screen.
                                    if (tipo.equals("0")){
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setContentText(getString(R.string.email_not_registered));
                                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                            sweetAlertDialog.dismiss();
                                            signOut();
                                            finish();
                                        });
                                        // Se cerro arriba: se vuelve a mostrar con el aviso.
                                        dialog.show();
                                    }else {
                                        // LOGIN ONLINE
                                        setManager(token, nombre,apellido,ruta,telefono,registro,tipo, theme);
                                    }

                                }else {
                                    // With status false, a 401 code is reported as a connection
                                    // error; every other code opens the admin registration screen.
                                    if (response.body().getCode() == 401){
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setContentText(getString(R.string.connction_error));
                                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                                    }else {
                                        dialog.dismiss();
                                        registerAdmin();
                                    }
                                }
                            }
                        }else {
                            // A non-2xx HTTP reply and a network failure both end with the same
                            // connection-error message.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<LoginAdmin> call, @NotNull Throwable t) {
                        t.printStackTrace();
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(e.getMessage());
                dialog.setConfirmText(getString(R.string.btn_aceptar));
            }
        }
    }

    // ####################################
    //  INICIAR AJUSTES Y DATOS USUARIO
    // ####################################
    private void setManager(String token, String nombre, String apellido, String ruta,
                            String telefono, String registro, String tipo, int theme){
        try{
            manager.setAdminTheme(theme);
            if (theme > 19){
                manager.setAdminMode(true);
            }else {
                manager.setAdminMode(false);
            }
            manager.setEditAdminStatus(true);
            manager.setAdminToken(token);
            // Uses the shared email field, which updateUI set from the Firebase account.
            manager.setDataAdmin(nombre, apellido, ruta, telefono, registro, tipo, email);
            startActivity(new Intent().setClass(getApplicationContext(), HomeAdminActivity.class));
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ####################################
    //  REGISTAR NUEVO USUARIO
    // ####################################
    private void registerAdmin() {
        // This screen is not finished, so Back from registration returns here.
        startActivity(new Intent().setClass(this, RegisterAdminActivity.class));
    }

    // ####################################
    // CREAR UNA NUEVA CUENTA
    // ####################################
    private void createAccount() {
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentText(getString(R.string.progress_wait));
        dialog.show();

        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        dialog.dismiss();
                        FirebaseUser user = mAuth.getCurrentUser();
                        updateUI(user);
                    } else {
                        String error;
                        try {
                            throw Objects.requireNonNull(task.getException());
                        } catch (FirebaseAuthWeakPasswordException e) {
                            e.printStackTrace();
                            error = getString(R.string.password_error);
                        } catch (FirebaseAuthUserCollisionException e) {
                            e.printStackTrace();
                            error = getString(R.string.email_already);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error = e.getMessage();
                        }
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(error);
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                });
    }

    // ####################################
    // ENVIAR EMAIL DE VERIFICACION
    // ####################################
    public void sendEmailVerification(String userEmail) {
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentText(getString(R.string.progress_wait));
        dialog.show();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null){
            currentUser.sendEmailVerification()
                    .addOnCompleteListener(task -> {
                        String msg;
                        if (task.isSuccessful()) {
                            // The success text is three string resources with the address inserted
                            // after the first.
                            msg = getString(R.string.sent_email_one) + " " + userEmail + " " + getString(R.string.click_email) + " " +
                                    getString(R.string.sent_email_two);
                            signOut();
                        }else {
                            String error;
                            try {
                                throw Objects.requireNonNull(task.getException());
                            } catch (FirebaseTooManyRequestsException e) {
                                e.printStackTrace();
                                error = getString(R.string.Too_Many_Requests);
                            }catch (FirebaseNetworkException e){
                                e.printStackTrace();
                                error = getString(R.string.connection_failed);
                            }catch (Exception e){
                                e.printStackTrace();
                                error = e.getMessage();
                            }
                            msg = error;
                        }
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(msg);
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    });
        }
    }

    // ####################################
    // OPTENER EMAIL REGISTRADO
    // ####################################
    private void dialogPasswordReset(){
        EditText editText = new EditText(this);
        if (manager.getAdminMode()){
            editText.setTextColor(getResources().getColor(R.color.whiteTextColor));
        }else {
            editText.setTextColor(getResources().getColor(R.color.black_overlay));
        }

        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.indicate_email))
                .setCustomView(editText)
                .setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                    // Assigned before validateEmail because the validator reads the shared email
                    // field.
                    email = editText.getText().toString().trim();
                    if (validateEmail(editText)){
                        sweetAlertDialog.dismiss();
                        sendPasswordReset(email);
                    }
                }).show();
    }

    // ####################################
    // ENVIAR EMAIL PARA RESETEAR PASSWORD
    // ####################################
    public void sendPasswordReset(String userEmail) {
        SweetAlertDialog spd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        spd.setCancelable(false);
        spd.setContentText(getString(R.string.progress_wait));
        spd.show();
        mAuth.sendPasswordResetEmail(userEmail)
                .addOnCompleteListener(task -> {
                    String msg;
                    if (task.isSuccessful()) {
                        msg = getString(R.string.sent_email_one) + " " + userEmail + " " + getString(R.string.reset_password) + " " +
                                getString(R.string.sent_email_two);
                    }else {
                        String error;
                        try {
                            throw Objects.requireNonNull(task.getException());
                        } catch (FirebaseAuthInvalidUserException e) {
                            e.printStackTrace();
                            error = getString(R.string.Auth_Invalid_User);
                        } catch (FirebaseNetworkException e) {
                            e.printStackTrace();
                            error = getString(R.string.connection_failed);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error = e.getMessage();
                        }
                        msg = error;
                    }
                    spd.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    spd.setContentText(msg);
                    spd.setConfirmText(getString(R.string.btn_aceptar));
                });
    }

    // ####################################
    // CERRAR SESIÓN
    // ####################################
    public void signOut() {
        // The stored admin data is cleared first, then the Firebase session.
        manager.clearDataAdmin();
        FirebaseAuth.getInstance().signOut();
    }

    // ####################################
    // VALIDACIONES DE FORMULARIO
    // ####################################
    private Boolean validateEmail(EditText editText) {
        if (email.isEmpty()){
            editText.requestFocus();
            editText.setError(getString(R.string.enter_email));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            editText.requestFocus();
            editText.setError(getString(R.string.valid_email));
            return false;
        }else {
            return true;
        }
    }

    /**
     * Checks the shared password field, already trimmed by the caller, so "1234" fails, "12345"
     * passes and surrounding spaces do not count.
     */
    private Boolean validatePass(EditText editText) {
        if (password.isEmpty()){
            editText.requestFocus();
            editText.setError(getString(R.string.enter_password));
            return false;
        }else if (password.length() < 5){
            // El Password debe tener almenos 5 caracteres.
            editText.requestFocus();
            editText.setError(getString(R.string.password_error));
            return false;
        }else {
            return true;
        }
    }

    // ####################################
    // ACCESSO A LA PARTE SUPERIOR
    // ####################################
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.itemNext){
            // The itemNext entry switches user type; the super call still runs afterwards.
            nextCobra();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null){
            // With a restored session, the password field loses focus before updateUI shows its
            // progress dialog.
            etPass.clearFocus();
        }
        updateUI(currentUser);
    }


}
