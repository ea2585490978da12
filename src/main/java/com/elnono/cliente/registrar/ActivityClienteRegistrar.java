/*
 * Registers a new client. guardarInformacion checks the text fields and the collection days, then
 * sends them to the server. On success it finishes with RESULT_OK so the calling screen can
 * reload. Saving can be started from the menu item or from OnClickGuardar, and both call
 * guardarInformacion. The phone field can be filled from the device contacts: OnClickContactos
 * checks the contacts permission and opens the picker, then onActivityResult passes the picked
 * contact to getPhone. The auth token is read once during onCreate and reused for the request.
 */
package com.elnono.cliente.registrar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.models.NewClient;
import com.elnono.system.AppUtils;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityClienteRegistrar extends AppCompatActivity {

    /**
     * Request code for the contact picker, checked in onActivityResult.
     */
    private static final int PICK_CONTACT_REQUEST = 1;
    // Whether this screen already asked for the contacts permission.
    private boolean contactosPedidos;
    private SweetAlertDialog dialog;
    private EditText etDni;
    private EditText etNombre;
    private EditText etApellido;
    private EditText etApodo;
    private EditText etDireccion;
    private EditText etTelefono;
    private CheckBox cbLunes;
    private CheckBox cbMartes;
    private CheckBox cbMiercoles;
    private CheckBox cbJueves;
    private CheckBox cbViernes;
    private CheckBox cbSabado;
    private CheckBox cbDomingo;
    /**
     * Read once in loadData and sent with the registration request.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(new Theme(this).getThemeCollector());
        setContentView(R.layout.activity_clientes_registrar);
        setTitle("Nuevo cliente");
        loadControls();
    }

    private void loadControls() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        etDni = findViewById(R.id.etDniCliente);
        etNombre = findViewById(R.id.etNombreNuevoCliente);
        etApellido = findViewById(R.id.etApellidoNuevoCliente);
        etApodo = findViewById(R.id.etApodoNuevoCliente);
        etDireccion = findViewById(R.id.etDireccionNuevoCliente);
        etTelefono = findViewById(R.id.etTelefonoNuevoCliente);
        cbLunes = findViewById(R.id.checkBoxLunes);
        cbMartes = findViewById(R.id.checkBoxMartes);
        cbMiercoles = findViewById(R.id.checkBoxMiercoles);
        cbJueves = findViewById(R.id.checkBoxJueves);
        cbViernes = findViewById(R.id.checkBoxViernes);
        cbSabado = findViewById(R.id.checkBoxSabado);
        cbDomingo = findViewById(R.id.checkBoxDomingo);
        loadData();
    }

    private void loadData() {
        this.token = Token.getTokenCollector(this);
    }

    public void OnClickGuardar(View v) {
        guardarInformacion();
    }

    private void guardarInformacion() {
        // Text is trimmed, and the name, surname and nickname are upper-cased, before the checks
        // run, so input made only of spaces counts as empty.
        String dni = etDni.getText().toString().trim();
        String nombre = etNombre.getText().toString().toUpperCase().trim();
        String apellido = etApellido.getText().toString().toUpperCase().trim();
        String apodo = etApodo.getText().toString().toUpperCase().trim();
        String direccion = etDireccion.getText().toString().trim();
        String telefono = etTelefono.getText().toString().trim();
        // The DNI is optional: an empty field is sent as "0".
        dni = TextUtils.isEmpty(dni) ? "0" : dni;
        // Checks run in field order and stop at the first empty required field, which gets an
        // error mark and focus. The nickname is not required.
        if (TextUtils.isEmpty(nombre)) {
            etNombre.setError(getString(R.string.complete_fields));
            etNombre.requestFocus();
        } else if (TextUtils.isEmpty(apellido)) {
            etApellido.setError(getString(R.string.complete_fields));
            etApellido.requestFocus();
        } else if (TextUtils.isEmpty(direccion)) {
            etDireccion.setError(getString(R.string.complete_fields));
            etDireccion.requestFocus();
        } else if (TextUtils.isEmpty(telefono)) {
            etTelefono.setError(getString(R.string.complete_fields));
            etTelefono.requestFocus();
        } else if (!(cbLunes.isChecked()) && !(cbMartes.isChecked()) && !(cbMiercoles.isChecked()) && !(cbJueves.isChecked())
                && !(cbViernes.isChecked()) && !(cbSabado.isChecked()) && !(cbDomingo.isChecked())) {
            Toast.makeText(this, getString(R.string.error_dia_recaudo), Toast.LENGTH_LONG).show();
        } else {
            try {
                // The dialog cannot be cancelled, so the user cannot dismiss it while the request
                // runs. The callbacks then reuse it to show the outcome.
                dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentText(getString(R.string.msg_registrando));
                dialog.show();
                // Each day is sent as "1" or "0". For example, ticking only Monday and Friday
                // gives lunes="1" and viernes="1", and every other day "0".
                String lunes = cbLunes.isChecked() ? "1" : "0";
                String martes = cbMartes.isChecked() ? "1" : "0";
                String miercoles = cbMiercoles.isChecked() ? "1" : "0";
                String jueves = cbJueves.isChecked() ? "1" : "0";
                String viernes = cbViernes.isChecked() ? "1" : "0";
                String sabado = cbSabado.isChecked() ? "1" : "0";
                String domingo = cbDomingo.isChecked() ? "1" : "0";
                NewClient newClient = new NewClient();
                newClient.dni = dni;
                newClient.nombre = nombre;
                newClient.apellido = apellido;
                newClient.direccion = direccion;
                newClient.telefono = telefono;
                newClient.apodo = apodo;
                newClient.lunes = lunes;
                newClient.martes = martes;
                newClient.miercoles = miercoles;
                newClient.jueves = jueves;
                newClient.viernes = viernes;
                newClient.sabado = sabado;
                newClient.domingo = domingo;
                // The request is asynchronous. The form keeps what was entered, so after a failure
                // the user can try again.
                ApiAdapter.getApiService().CLIENTE_INGRESAR(token, newClient).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // On server-level success, confirming sets RESULT_OK and closes
                                // the screen; this is what makes the list screen reload.
                                if (response.body().isStatus()) {
                                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setCancelable(false);
                                    dialog.setConfirmButton(R.string.btn_aceptar, dialog -> {
                                        dialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    });
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            }
                        } else if (response.code() == 401) {
                            // Session expired: send the user back to the start screen
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            // finishAffinity clears the task's activities before MainActivity
                            // starts.
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), dialog -> {
                                dialog.dismiss();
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
                    public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                });
            } catch (Exception e) {
                // Exceptions while building or enqueuing the request show their message in the
                // dialog.
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(e.getMessage());
            }
        }
    }

    public void OnClickContactos(View v) {
        // Runtime permissions exist from API 23. Earlier versions grant READ_CONTACTS at install,
        // so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The rationale flag is true only after an earlier denial without "don't ask
                // again". In that case, and the first time this screen asks, the system prompt is
                // shown with code 111. Otherwise the user is offered the app's settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) || !contactosPedidos) {
                    contactosPedidos = true;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 111);
                } else {
                    dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.habilitar_permisos));
                    dialog.setCancelText(getString(R.string.btn_cancelar));
                    dialog.setConfirmButton("Ir", dialog -> {
                        AppUtils.openPermissionSetting(this);
                        dialog.dismiss();
                    });
                    dialog.show();
                }
            } else {
                getContact();
            }
        } else {
            getContact();
        }
    }

    private void getContact() {
        // ACTION_PICK on the contacts URI returns the chosen contact's URI to onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }

    /**
     * Uses two queries. The picked contact URI gives the contact _ID, then the phone table is
     * searched by CONTACT_ID and the first number found is used. A contact with no phone number
     * leaves phoneNumber null, which empties the field.
     */
    private void getPhone(Uri contactUri) {
        String phoneNumber = null;
        try {
            Cursor phoneCursor;
            Cursor cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                phoneCursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null
                );
                if (phoneCursor != null && phoneCursor.moveToFirst()) {
                    int phoneIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    phoneNumber = phoneCursor.getString(phoneIndex);
                }
                if (phoneCursor != null) phoneCursor.close();
            }
            if (cursor != null) cursor.close();
            etTelefono.setText(phoneNumber);
        } catch (Exception e) {
            // Any query error is shown as a toast, and the phone field is left unchanged.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick is handled; a cancelled picker is ignored.
        if (requestCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK) {
            Uri contactUri = data.getData();
            getPhone(contactUri);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_guardar, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuItemGuardar:
                guardarInformacion();
                break;
            default:
                break;
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 111:
                // grantResults is empty when the request was interrupted. Only an explicit grant
                // opens the picker; a denial does nothing here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContact();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
