/*
 * Lists every finished credit the API returns for the stored session token, and opens a credit's
 * payment history when its row is tapped. onCreate applies the theme before super, then
 * loadControls wires pull-to-refresh and an initial AdapterControl. loadData reads the token
 * before the first loadJson. loadJson shows a progress dialog, enqueues the request, and in the
 * callback either installs an AdapterCreditoFinalizados or turns that same dialog into a message.
 * When a child screen returns RESULT_OK, the list is reloaded and this screen's own result becomes
 * RESULT_OK.
 */
package com.elnono.credito.finalizados;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.abono_historial.cliente.listar_abonos.ActivityHisAboListaAbonos;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ArrayCreditFinal;
import com.elnono.models.CreditFinal;
import com.elnono.system.AdapterControl;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditosFinalizadosActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AdapterCreditoFinalizados adapter;
    private SwipeRefreshLayout refreshLayout;
    private SweetAlertDialog dialog;
    private ArrayList<CreditFinal> arrayList;
    private String token;
    /**
     * Starts as RESULT_CANCELED and only onActivityResult raises it to RESULT_OK; onBackPressed
     * hands it back to the caller.
     */
    private int resultCode = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setTitle("Créditos finalizados");
        setContentView(R.layout.activity_creditos_finalizados);
        loadControls();
    }

    private void loadControls() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        refreshLayout = findViewById(R.id.swipeRefreshCreFinal);
        // Pull-to-refresh calls loadJson directly and reuses the token already held in the field;
        // loadData is not run again.
        refreshLayout.setOnRefreshListener(this::loadJson);
        recyclerView = findViewById(R.id.rvCreditoFinalizado);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // AdapterControl is installed before any response arrives, and is installed again whenever
        // a response list is empty.
        recyclerView.setAdapter(new AdapterControl());
        loadData();
    }

    private void loadData() {
        // The token must be read before loadJson, because the request sends this field.
        token = Token.getTokenCollector(this);
        loadJson();
    }

    private void loadJson() {
        try {
            // Stops the swipe spinner right away, since the progress dialog becomes the loading
            // indicator.
            refreshLayout.setRefreshing(false);
            // A new dialog is created on every load. The callbacks use the field, so they act on
            // whichever dialog was created most recently.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();
            Call<ArrayCreditFinal> call = ApiAdapter.getApiService().CREDITO_FINALIZADOS(token);
            call.enqueue(new Callback<ArrayCreditFinal>() {
                @Override
                public void onResponse(@NonNull Call<ArrayCreditFinal> call, @NonNull Response<ArrayCreditFinal> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A false status means the server answered but declined; its message
                            // is shown by changing the progress dialog into a normal alert.
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                // Copies the returned list into a new ArrayList. The click lambda
                                // reads this field, so after a reload, taps resolve against the
                                // new list.
                                arrayList = new ArrayList<>(response.body().getCreditsFinal());
                                if (arrayList.size() > 0) {
                                    adapter = new AdapterCreditoFinalizados(arrayList, (view, position) -> {
                                        Intent intent = new Intent(getApplicationContext(), ActivityHisAboListaAbonos.class);
                                        intent.putExtra("CREDIT_ID", arrayList.get(position).getIdCredito());
                                        // Request code 2113 is sent, but onActivityResult ignores
                                        // the code and reacts to any RESULT_OK.
                                        startActivityForResult(intent, 2113);
                                    });
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    recyclerView.setAdapter(new AdapterControl());
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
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
                public void onFailure(@NonNull Call<ArrayCreditFinal> call, @NonNull Throwable t) {
                    // On a transport failure the dialog turns into an error, and confirming closes
                    // this screen.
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

    @Override
    public void onBackPressed() {
        // Reports whether a child screen changed data, so the caller can decide whether to
        // refresh.
        setResult(resultCode);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed, so the result code is set on both exit
        // paths.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK has an effect: it marks this screen's result as changed and fetches the
        // list again.
        if (resultCode == RESULT_OK) {
            this.resultCode = RESULT_OK;
            loadJson();
        }
    }
}
