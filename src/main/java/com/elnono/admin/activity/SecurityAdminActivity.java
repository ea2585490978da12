/*
 * Lets the admin switch fingerprint login on or off and request a password-reset email. The
 * biometric button asks BiometricManager whether the device can authenticate. When it can, the
 * button confirms a toggle of the flag kept by SessionManager; when hardware is missing,
 * unavailable or has no enrolled fingerprints, the flag is forced off. The password button asks
 * for confirmation, turns biometric login off, and sends a Firebase reset email to the admin
 * address stored in SessionManager.
 */
package com.elnono.admin.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.R;
import com.elnono.system.SessionManager;
import com.elnono.theme.Theme;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.manojbhadane.QButton;

import java.util.Objects;

public class SecurityAdminActivity extends AppCompatActivity {

    private SessionManager manager;
    private BiometricManager biometricManager;
    private SweetAlertDialog dialog;
    private FirebaseAuth mAuth;
    private String email;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_security_admin);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Configuración seguridad");
        loadControls();
    }




    /**
     * The listeners are attached before manager, mAuth, biometricManager and email are assigned.
     * This works because a click can only arrive after loadControls has returned.
     */
    private void loadControls(){
        QButton biometric = findViewById(R.id.buttonAdminBiometric);
        biometric.setOnClickListener(view -> checkBiometric());

        findViewById(R.id.buttonAdminPassword).setOnClickListener(view -> {
            SweetAlertDialog dialog = new SweetAlertDialog(SecurityAdminActivity.this);
            dialog.setContentText("¿Desea actualizar la contraseña?");
            dialog.setCancelText(getString(R.string.btn_cancelar));
            dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                dialog.dismiss();
                // Biometric login is switched off before the email is sent, whether or not the
                // sending later succeeds.
                manager.setAdminBiometric(false);
                sendPasswordReset(email);
            });
            dialog.show();
        });


        // INSTANCIAS
        biometricManager = BiometricManager.from(this);
        mAuth = FirebaseAuth.getInstance();
        manager = new SessionManager(SecurityAdminActivity.this);
        email = manager.getAdminEmail();

    }




    private void checkBiometric(){
        // Results not listed here, such as a required security update, fall through with no toast
        // and leave the flag unchanged.
        switch (biometricManager.canAuthenticate()){
            case BiometricManager.BIOMETRIC_SUCCESS :
                biometricAdmin();
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE :
                manager.setAdminBiometric(false);
                toast(getString(R.string.biometric_no_hardware));
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE :
                manager.setAdminBiometric(false);
                toast(getString(R.string.biometric_unavailable));
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED :
                manager.setAdminBiometric(false);
                toast(getString(R.string.biometric_none_enrolled));
                break;
        }
    }


    private void biometricAdmin(){
        // The stored flag decides the direction: when it is on, a disable prompt is shown, and
        // when it is off, an enable prompt. Only the confirm button writes the new value.
        if (manager.getAdminBiometric()){
            new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setContentText("¿Desactivar inicio de sesión con huella?")
                    .setCancelText(getString(R.string.btn_cancelar)).setConfirmButton(R.string.btn_aceptar, dialog -> {
                        manager.setAdminBiometric(false);
                        dialog.dismiss();
                        toast("Desactivado correctamente.");
                    }).show();
        }else {
            new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("Activar inicio de sesión con huella")
                    .setContentText("Todas la huellas digitales almacenadas en este dispositivo podrán " +
                            "utilizarse para iniciar sesión")
                    .setCancelText(getString(R.string.btn_cancelar)).setConfirmButton(R.string.btn_aceptar, dialog -> {
                        manager.setAdminBiometric(true);
                        dialog.dismiss();
                        toast("Activado correctamente.");
                    }).show();
        }
    }




    private void toast(String message){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }



    public void sendPasswordReset(String userEmail) {
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // The progress dialog cannot be dismissed by the back key or an outside tap, so it stays
        // until the completion listener changes or dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentText(getString(R.string.progress_wait));
        dialog.show();

        mAuth.sendPasswordResetEmail(userEmail).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                // The message joins four pieces with single spaces, and the user's email comes
                // right after the first string resource.
                dialog.setContentText(getString(R.string.sent_email_one)+
                        " "+userEmail+" "+
                        getString(R.string.reset_password)+" "+
                        getString(R.string.sent_email_two));
                dialog.setConfirmText(getString(R.string.btn_aceptar));

            }else {
                dialog.dismiss();
                try {
                    // Rethrowing the task's exception lets the catch blocks choose a message by
                    // its type. A null exception becomes a NullPointerException, which the last
                    // branch handles.
                    throw Objects.requireNonNull(task.getException());
                }catch (FirebaseAuthInvalidUserException e){
                    Toast.makeText(getApplicationContext(),getString(R.string.Auth_Invalid_User),Toast.LENGTH_LONG).show();
                }catch (FirebaseNetworkException e){
                    Toast.makeText(getApplicationContext(), getString(R.string.connection_failed),Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            // Returning true marks the Up press as handled, so it is not passed on to super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
