/*
 * Lets the admin edit their name, last name and phone, prefilled from the values stored in
 * SessionManager, with the email shown but never sent. The save menu item runs
 * validateInformation, which trims the three fields, flags the first empty one and otherwise
 * passes them to savedData. savedData posts them with the admin token to ADMIN_EDITAR_INFORMACION.
 * Only a true status from the server writes the new values back into the session and, once
 * confirmed, returns RESULT_OK to the caller.
 */
package com.elnono.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditAdminActivity extends AppCompatActivity {

    private TextInputEditText etName, etLastName, etPhone;
    private SessionManager manager;
    /**
     * Hold the stored values during loadControls, then are overwritten by validateInformation with
     * the trimmed edits.
     */
    private String name, lastName, phone, email;
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_edit_admin);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Editar información");
        loadControls();
    }

    private void loadControls() {
        manager = new SessionManager(this);
        // Kept local because the email is only displayed; it is never read back or sent.
        TextInputEditText etEmail = findViewById(R.id.EditTextAdminEmail);
        etName              = findViewById(R.id.EditTextAdminName);
        etLastName          = findViewById(R.id.EditTextAdminLastName);
        etPhone             = findViewById(R.id.EditTextAdminPhone);
        // The reads share one try, so a JSONException on an early key skips the later reads and
        // those fields stay null, which setText shows as empty.
        try {
            name        = manager.getDataConfigAdmin().getString("name_admin");
            lastName    = manager.getDataConfigAdmin().getString("last_name_admin");
            email       = manager.getAdminEmail();
            phone       = manager.getDataConfigAdmin().getString("phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        etName.setText(name);
        etLastName.setText(lastName);
        etPhone.setText(phone);
        etEmail.setText(email);
    }

    private void validateInformation() {
        // All three values are trimmed, so input made only of spaces counts as empty.
        name    = Objects.requireNonNull(etName.getText()).toString().trim();
        lastName= Objects.requireNonNull(etLastName.getText()).toString().trim();
        phone   = Objects.requireNonNull(etPhone.getText()).toString().trim();

        // Checks run in field order and stop at the first empty one; with name filled and both
        // last name and phone blank, only last name gets the error and focus.
        if (name.isEmpty()) {
            etName.setError(getString(R.string.complete_fields));
            etName.requestFocus();
        }else if (lastName.isEmpty()) {
            etLastName.setError(getString(R.string.complete_fields));
            etLastName.requestFocus();
        }else if (phone.isEmpty()) {
            etPhone.setError(getString(R.string.complete_fields));
            etPhone.requestFocus();
        }else {
            savedData(name, lastName, phone);
        }
    }

    private void savedData(final String name, final String lastName, final String phone) {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.saved));
            // The dialog cannot be dismissed while the request is in flight, so the user cannot
            // start a second save over it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            String token = Token.getTokenAdmin(this);
            ApiAdapter.getApiService().ADMIN_EDITAR_INFORMACION(token,name,lastName,phone).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                // The session is updated before the success dialog appears, so the
                                // stored values match the server even before the user confirms.
                                managerUpdate(name, lastName, phone);

                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    // The result is set inside the confirm handler, just before
                                    // finish, so the caller receives RESULT_OK only after a
                                    // successful save.
                                    setResult(RESULT_OK);
                                    finish();
                                });

                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finishAffinity();
                                Intent intent = new Intent().setClass(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                            });
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    // On a network failure, confirming closes the screen; the other error branches
                    // only relabel the dialog's button and leave the screen open.
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        finish();
                    });
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    private void managerUpdate(String name, String lastName, String phone) {
        // Only name, last name and phone are supplied; the other four arguments are null.
        manager.setDataAdmin(name, lastName, null, phone, null, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both handled items still fall through to the superclass call below, whose result is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuItemGuardar:
                // Saving starts with validation; the request is sent only when all three fields
                // are non-empty.
                validateInformation();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
