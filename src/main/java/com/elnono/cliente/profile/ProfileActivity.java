/*
 * Loads one client's profile using the id in the "client_id" extra and fills the personal,
 * collection-day and credit-summary fields from the first profile in the reply. loadControls binds
 * the views and the edit button. loadData then reads the token and id once, and loadJson reuses
 * them for every reload. An empty or failed reply shows a message whose OK button closes the
 * screen, while a 401 sends the user back to MainActivity. The edit button passes the loaded
 * values to the editor, and a saved edit triggers a reload. monto formats the amounts and
 * diasCobro builds the days string.
 */
package com.elnono.cliente.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.cliente.editar.ActivityClienteEditar;
import com.elnono.models.ArrayProfile;
import com.elnono.models.Profile;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Perfil del cliente recibido como "client_id": datos personales, días de cobro y sumas de sus
 * créditos. Desde aquí se abre la edición; si la edición guarda, el perfil se recarga y la lista
 * que lo abrió recibe RESULT_OK.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Código de la pantalla de edición, que termina con RESULT_OK tras guardar.
     */
    private static final int EDITAR_CLIENTE = 1;
    private SweetAlertDialog dialog;
    /**
     * Set once in loadData and reused by each reload, so the reload after an edit asks for the
     * same client with the same token.
     */
    private String token, id;
    /**
     * Null until the first successful load; editar checks it, so the edit button does nothing
     * before data arrives.
     */
    private Profile profile;
    private TextView tvNombre, tvApodo, tvDni, tvDireccion, tvTelefono, tvRegistro, tvDias;
    /**
     * The Activo, Inactivo and Fin groups each show one getter's value as received plus amounts
     * passed through monto; the Fin group has no Abonado or Adeuda fields.
     */
    private TextView tvActivo, tvActivoPrestado, tvActivoInteres, tvActivoNeto, tvActivoAbonado, tvActivoAdeuda;
    private TextView tvInactivo, tvInactivoPrestado, tvInactivoInteres, tvInactivoNeto, tvInactivoAbonado, tvInactivoAdeuda;
    private TextView tvFin, tvFinPrestado, tvFinInteres, tvFinNeto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // El tema se aplica antes de super.onCreate y setContentView, como en las demás pantallas.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle("Perfil del cliente");
        loadControls();
    }

    private void loadControls() {
        // Throws if the theme provides no action bar; the up arrow is handled in
        // onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        tvNombre = findViewById(R.id.tvProfileNombre);
        tvApodo = findViewById(R.id.tvProfileApodo);
        tvDni = findViewById(R.id.tvProfileDni);
        tvDireccion = findViewById(R.id.tvProfileDireccion);
        tvTelefono = findViewById(R.id.tvProfileTelefono);
        tvRegistro = findViewById(R.id.tvProfileRegistro);
        tvDias = findViewById(R.id.tvProfileDias);

        tvActivo = findViewById(R.id.tvProfileActivo);
        tvActivoPrestado = findViewById(R.id.tvProfileActivoPrestado);
        tvActivoInteres = findViewById(R.id.tvProfileActivoInteres);
        tvActivoNeto = findViewById(R.id.tvProfileActivoNeto);
        tvActivoAbonado = findViewById(R.id.tvProfileActivoAbonado);
        tvActivoAdeuda = findViewById(R.id.tvProfileActivoAdeuda);

        tvInactivo = findViewById(R.id.tvProfileInactivo);
        tvInactivoPrestado = findViewById(R.id.tvProfileInactivoPrestado);
        tvInactivoInteres = findViewById(R.id.tvProfileInactivoInteres);
        tvInactivoNeto = findViewById(R.id.tvProfileInactivoNeto);
        tvInactivoAbonado = findViewById(R.id.tvProfileInactivoAbonado);
        tvInactivoAdeuda = findViewById(R.id.tvProfileInactivoAdeuda);

        tvFin = findViewById(R.id.tvProfileFin);
        tvFinPrestado = findViewById(R.id.tvProfileFinPrestado);
        tvFinInteres = findViewById(R.id.tvProfileFinInteres);
        tvFinNeto = findViewById(R.id.tvProfileFinNeto);

        // The method reference fits View.OnClickListener; the button does nothing until profile is
        // loaded.
        findViewById(R.id.btnProfileEditar).setOnClickListener(this::editar);
        loadData();
    }

    private void loadData() {
        token = Token.getTokenCollector(this);
        // A missing extra leaves id null, and that null is still passed to CLIENTE_PERFIL.
        id = getIntent().getStringExtra("client_id");
        loadJson();
    }

    private void loadJson() {
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.loading));
        // Neither a tap outside nor Back closes the loading dialog, so the user waits for a reply
        // or a message.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        try {
            // Retrofit delivers these callbacks on the main thread, so they can update views and
            // the dialog directly.
            ApiAdapter.getApiService().CLIENTE_PERFIL(token, id).enqueue(new Callback<ArrayProfile>() {
                @Override
                public void onResponse(@NonNull Call<ArrayProfile> call, @NonNull Response<ArrayProfile> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                // Solo se lee el primer perfil de la lista.
                                ArrayList<Profile> arrayList = response.body().getProfile() == null
                                        ? new ArrayList<>() : new ArrayList<>(response.body().getProfile());
                                if (arrayList.size() > 0) {
                                    dialog.dismiss();
                                    profile = arrayList.get(0);
                                    setData();
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.data_null));
                                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        finish();
                                    });
                                }
                            } else {
                                // status false shows the server's message and closes the screen on
                                // OK.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                });
                            }
                        }
                    } else if (response.code() == 401) {
                        // Sesión vencida: se cierra la tarea y se vuelve a la pantalla de inicio.
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    } else {
                        // Other HTTP errors, and the network failures below, also close the screen
                        // after the user confirms.
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            finish();
                        });
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ArrayProfile> call, @NonNull Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        finish();
                    });
                }
            });
        } catch (Exception e) {
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    private void setData() {
        tvNombre.setText(String.format("%s %s", profile.getNombre(), profile.getApellido()));
        // El apodo se muestra entre paréntesis y se oculta cuando está vacío.
        if (profile.getApodo() == null || profile.getApodo().isEmpty()) {
            tvApodo.setVisibility(View.GONE);
        } else {
            tvApodo.setText(String.format("(%s)", profile.getApodo()));
            tvApodo.setVisibility(View.VISIBLE);
        }
        // Una cédula "0" o vacía significa que no se registró.
        String dni = profile.getDni();
        tvDni.setText(dni == null || dni.isEmpty() || dni.equals("0") ? "-" : dni);
        tvDireccion.setText(profile.getDireccion());
        tvTelefono.setText(profile.getTelefono());
        tvRegistro.setText(profile.getRegistro());
        // The days text comes from the seven day flags; see diasCobro.
        tvDias.setText(diasCobro());

        // The values in the Activo, Inactivo and Fin fields are shown as received; only the amount
        // fields go through monto.
        tvActivo.setText(profile.getCreditoActivo());
        tvActivoPrestado.setText(monto(profile.getCreditoActivoPrestado()));
        tvActivoInteres.setText(monto(profile.getCreditoActivoInteres()));
        tvActivoNeto.setText(monto(profile.getCreditoActivoNeto()));
        tvActivoAbonado.setText(monto(profile.getCreditoActivoAbonado()));
        tvActivoAdeuda.setText(monto(profile.getCreditoActivoAdeuda()));

        tvInactivo.setText(profile.getCreditoInactivo());
        tvInactivoPrestado.setText(monto(profile.getCreditoInactivoPrestado()));
        tvInactivoInteres.setText(monto(profile.getCreditoInactivoInteres()));
        tvInactivoNeto.setText(monto(profile.getCreditoInactivoNeto()));
        tvInactivoAbonado.setText(monto(profile.getCreditoInactivoAbonado()));
        tvInactivoAdeuda.setText(monto(profile.getCreditoInactivoAdeuda()));

        tvFin.setText(profile.getCreditoFin());
        tvFinPrestado.setText(monto(profile.getCreditoFinPrestado()));
        tvFinInteres.setText(monto(profile.getCreditoFinInteres()));
        tvFinNeto.setText(monto(profile.getCreditoFinNeto()));
    }

    /**
     * Nombres de los días marcados con "1", separados por comas.
     */
    private String diasCobro() {
        // valores and nombres must stay in the same order, index for index: lun "1", mie "1" and
        // every other day "0" give "Lunes, Miércoles".
        String[] valores = {profile.getLun(), profile.getMar(), profile.getMie(), profile.getJue(),
                profile.getVie(), profile.getSab(), profile.getDom()};
        String[] nombres = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};
        StringBuilder dias = new StringBuilder();
        for (int i = 0; i < valores.length; i++) {
            // The equality check handles null, so a null flag or any value other than "1" leaves
            // the day out.
            if ("1".equals(valores[i])) {
                if (dias.length() > 0) dias.append(", ");
                dias.append(nombres[i]);
            }
        }
        // When no day is marked, the result is "-".
        return dias.length() > 0 ? dias.toString() : "-";
    }

    /**
     * Los montos llegan como texto; se agrupan con la configuración del equipo y, si no son
     * numéricos, se muestran tal cual.
     */
    private String monto(String valor) {
        try {
            // "2500" becomes "2,500" in an English locale, and getInstance shows at most three
            // decimal places.
            return NumberFormat.getInstance(Locale.getDefault()).format(Double.parseDouble(valor));
        } catch (Exception e) {
            // parseDouble throws NumberFormatException for text that is not a number and
            // NullPointerException for null, so null shows "0" and other text is returned as
            // received.
            return valor == null ? "0" : valor;
        }
    }

    /**
     * Abre la edición con los extras que lee ActivityClienteEditar.
     */
    private void editar(View view) {
        if (profile == null) return;
        Intent intent = new Intent(getApplicationContext(), ActivityClienteEditar.class);
        // The editor receives the id this screen loaded, not a value from the profile reply.
        intent.putExtra("client_id", id);
        intent.putExtra("client_name", profile.getNombre());
        intent.putExtra("CLIENT_LAST_NAME", profile.getApellido());
        intent.putExtra("CLIENT_APODO", profile.getApodo());
        intent.putExtra("CLIENT_DNI", profile.getDni());
        intent.putExtra("CLIENT_ADDRESS", profile.getDireccion());
        intent.putExtra("CLIENT_PHONE", profile.getTelefono());
        // The editor's result comes back in onActivityResult under EDITAR_CLIENTE.
        startActivityForResult(intent, EDITAR_CLIENTE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tras una edición guardada se recarga el perfil y la lista de clientes recibirá RESULT_OK
        // al volver.
        if (requestCode == EDITAR_CLIENTE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadJson();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
