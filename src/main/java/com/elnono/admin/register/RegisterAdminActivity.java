/*
 * Collects name, last name and phone for the admin account of the Firebase user signed in when the
 * screen loads, and shows that user's email read-only in the form. On accept, register checks the
 * three fields in order, then sends them with the stored email through the API service. While the
 * request runs, a progress dialog that cannot be cancelled is shown; the one shared dialog field
 * is then changed into a success, message or error alert. Leaving by back or by the up arrow asks
 * for confirmation, then signs the user out of Firebase and finishes.
 */
package com.elnono.admin.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.theme.Theme;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterAdminActivity extends AppCompatActivity {

    private TextInputEditText etName, etLastName, etPhone;
    /**
     * Set only once, in loadControls; it stays null when no user is signed in, and register then
     * passes null as the email.
     */
    private String email;
    /**
     * Both register and exit reassign this field, and the request callbacks read the field when
     * they run, so they act on whichever dialog it holds at that moment.
     */
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView so the views inflated from the layout use the admin theme.
        setTheme(new Theme(this).getThemeAdmin());

        setContentView(R.layout.activity_register_admin);

        // Throws a NullPointerException if the applied theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.msg_bienvenida);

        loadControls();
    }

    private void loadControls() {

        // The email is read a single time here, so a later change of the signed-in user does not
        // reach register.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null)
            email = user.getEmail();

        etName = findViewById(R.id.etRegisterAdminName);
        etLastName = findViewById(R.id.etRegisterAdminLastName);
        etPhone = findViewById(R.id.etRegisterAdminPhone);
        final TextInputEditText etEmail = findViewById(R.id.etRegisterAdminEmail);
        // register sends the email field, not this box, so text typed here is never submitted.
        etEmail.setText(email);

        final View btnRegister = findViewById(R.id.btnRegisterAdminAccept);
        btnRegister.setOnClickListener(v -> register());
    }

    private void register() {
        // Trimming makes whitespace-only input count as empty; for example "  " becomes "" and
        // fails the check below.
        final String name = Objects.requireNonNull(etName.getText()).toString().trim();
        final String lastName = Objects.requireNonNull(etLastName.getText()).toString().trim();
        final String phone = Objects.requireNonNull(etPhone.getText()).toString().trim();

        // Only the first empty field in the order name, last name, phone gets focus and the error;
        // with name and phone both empty, only name is flagged.
        if (name.isEmpty()) {
            etName.requestFocus();
            etName.setError(getString(R.string.complete_fields));
        } else if (lastName.isEmpty()) {
            etLastName.requestFocus();
            etLastName.setError(getString(R.string.complete_fields));
        } else if (phone.isEmpty()) {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.complete_fields));
        } else {
            // The dialog is built here but shown only after the try/catch, so a failure while
            // setting up the call appears as an error alert rather than a spinner.
            dialog = new SweetAlertDialog(RegisterAdminActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentText(getString(R.string.progress_wait));

            try {
                // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure
                // later on the main thread, which allows these callbacks to update the dialog.
                Call<ApiResponse> call = ApiAdapter.getApiService().ADMIN_REGISTRAR(name, lastName, phone, email);
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isStatus()) {
                                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    // The confirm button closes this screen and opens
                                    // MainActivity; the activity is finished only after the user
                                    // accepts the success message.
                                    dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                                        dialog.dismiss();
                                        finish();
                                        startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                    });
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            }

                        } else if (response.code() == 401) {
                            // A 401 is treated as an expired session; finishAffinity closes every
                            // activity of this task below this one before MainActivity starts
                            // again.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });

                        } else {//error en la peticion
                            // Reached for any other non-2xx status, for example 500.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {//error de conexion
                        t.printStackTrace();
                        // Runs when no HTTP response is obtained, such as a network failure, or
                        // when the response cannot be converted.
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Covers exceptions thrown while building or enqueuing the call, and shows the
                // exception's own message.
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(e.getMessage());
                dialog.setConfirmText(getString(R.string.btn_aceptar));
            }
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it always goes through the sign-out
        // confirmation.
        exit();
    }

    private void exit() {
        try {
            // A new dialog replaces the field. Only the confirm button signs out and finishes; the
            // cancel button leaves the user on this screen.
            dialog = new SweetAlertDialog(RegisterAdminActivity.this, SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(getString(R.string.exit_session));
            dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                dialog.dismiss();
                FirebaseAuth.getInstance().signOut();
                finish();
            });
            dialog.setCancelText(getString(R.string.btn_cancelar));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same exit path as back, and returning true marks the item as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            exit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
