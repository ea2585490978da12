/*
 * Lists today's payments from the server and lets the user open a payment for editing when the
 * session allows it. loadControls reads the admin edit flag and the payment permission from
 * SessionManager once. loadJson then fetches the list with a token read on each load and passes
 * both values to the adapter, which decides whether rows are clickable. Edit results of 1 or 2
 * trigger a reload and are reported to the caller through the resultCode field when the user
 * leaves.
 */
package com.elnono.abono.registro_dia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.abono.editar.ActivityAbonoEditar;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ArrayDayPayment;
import com.elnono.models.DayPayment;
import com.elnono.system.AdapterControl;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lista los abonos registrados hoy. Una fila abre ActivityAbonoEditar; si vuelve con 1 (editado) o
 * 2 (eliminado) la lista se recarga y el llamador recibe RESULT_OK.
 */
public class ActivityAbonoDia extends AppCompatActivity {

    /**
     * Replaced on each load; the row listener reads it by position when a row is clicked.
     */
    private ArrayList<DayPayment> arrayList;
    private SwipeRefreshLayout refreshLayout;
    private AdapterAbonoDia adapter;
    private SweetAlertDialog dialog;
    private RecyclerView recyclerView;

    // 0 (RESULT_CANCELED) hasta que una edicion o eliminacion vuelve con exito
    private int resultCode = RESULT_CANCELED;
    /**
     * Both values are read once in loadControls, so a session change reaches this list only when
     * the screen is created again.
     */
    private String permission;
    private boolean statusEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abono_dia);
        setTitle("Abonos del día");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {
        SessionManager manager = new SessionManager(this);
        permission = manager.getPermissionPayment();
        statusEdit = manager.getEditAdminStatus();

        refreshLayout = findViewById(R.id.srAbonoDia);
        refreshLayout.setOnRefreshListener(this::loadJson);

        recyclerView = findViewById(R.id.rvAbonoDia);
        recyclerView.setHasFixedSize(true);
        // A placeholder adapter keeps the list attached to an adapter until the first reply
        // arrives.
        recyclerView.setAdapter(new AdapterControl());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadJson();
    }

    private void loadJson() {
        // The swipe spinner is stopped at once because the modal progress dialog shows the loading
        // state instead.
        refreshLayout.setRefreshing(false);
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.loading));
        dialog.show();

        try {
            // Unlike the collection list, this screen reads the token again on every load.
            ApiAdapter.getApiService().ABONO_LISTAR_DIA(Token.getTokenCollector(this)).enqueue(new Callback<ArrayDayPayment>() {
                @Override
                public void onResponse(@NonNull Call<ArrayDayPayment> call, @NonNull Response<ArrayDayPayment> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                // The dialog is dismissed only when status is true; every other
                                // branch turns the same dialog into a message with an OK button.
                                dialog.dismiss();
                                arrayList = new ArrayList<>(response.body().getDayPayments());
                                if (arrayList.size() > 0) {
                                    // The listener ignores which view was tapped, so the row and
                                    // its edit button both open the same edit screen.
                                    adapter = new AdapterAbonoDia(arrayList, (view, position) -> openEditar(arrayList.get(position)), statusEdit, permission);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // An empty day gets the placeholder adapter and a toast.
                                    recyclerView.setAdapter(new AdapterControl());
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    } else if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            // finishAffinity clears this task before MainActivity is started, so
                            // the user cannot return to the expired screens.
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
                public void onFailure(@NonNull Call<ArrayDayPayment> call, @NonNull Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception exception) {
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(exception.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    /**
     * Abre la edicion del abono con las claves que lee ActivityAbonoEditar.loadData
     * (la clave "CREDIT SUBSCRIBED" lleva un espacio).
     */
    private void openEditar(DayPayment data) {
        Intent intent = new Intent(getApplicationContext(), ActivityAbonoEditar.class);
        intent.putExtra("CREDIT_BALANCE", data.getSaldoCredito());
        intent.putExtra("CREDIT SUBSCRIBED", data.getAbonado());
        intent.putExtra("id", data.getIdEntrada());
        intent.putExtra("PAYMENT_ID", data.getIdAbono());
        intent.putExtra("client_name", data.getNombre());
        intent.putExtra("CLIENT_LAST_NAME", data.getApellido());
        intent.putExtra("CREDIT_VALUE", data.getCredito());
        intent.putExtra("CREDIT_VALUE_FEE", data.getCuota());
        // A missing nickname is sent as an empty string, so the editor receives a non-null extra.
        intent.putExtra("CLIENT_APODO", data.getApodo() != null ? data.getApodo() : "");
        // onActivityResult does not check this request code; only the returned result code
        // matters.
        startActivityForResult(intent, 2113);
    }

    @Override
    public void onBackPressed() {
        // Atras y la flecha de la barra devuelven resultCode al llamador
        setResult(resultCode);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultActivity, Intent data) {
        super.onActivityResult(requestCode, resultActivity, data);
        // 1 = abono editado, 2 = abono eliminado
        if (resultActivity == 1 || resultActivity == 2) {
            // Once set, RESULT_OK stays for the rest of this screen's life, even if a later edit
            // is cancelled.
            resultCode = RESULT_OK;
            // Reloads so that the edited or removed payment and the new balance appear.
            loadJson();
        }
    }
}
