/*
 * Shows a route's cash-entry history fetched from the API, with the summed total above the list.
 * loadJson shows a progress dialog, picks the collector or admin endpoint from the route_id extra,
 * and on success builds an AdapterEfectivoHistorial whose edit button opens ActivityEfectivoEditar
 * for that entry. When the editor returns RESULT_OK, onActivityResult calls loadJson again, so the
 * list and total are rebuilt from the server rather than patched locally. Error responses and an
 * HTTP 401 turn the same progress dialog into a message dialog.
 */
package com.elnono.admin.entrada_efectivo.historial;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.admin.entrada_efectivo.editar.ActivityEfectivoEditar;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ArrayCashHistory;
import com.elnono.models.CashHistory;
import com.elnono.system.AdapterControl;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityEfectivoHistorial extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult for the editor; onActivityResult does not
     * check it, so any RESULT_OK result triggers a reload.
     */
    private final int requestCode = 0;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Entries from the latest response; the click lambda indexes it by adapter position, so it
     * must be the same list the current adapter holds.
     */
    private ArrayList<CashHistory> arrayList;
    private RecyclerView recyclerView;
    private SweetAlertDialog dialog;
    private AdapterEfectivoHistorial adapter;
    private TextView tvTotal;
    /**
     * Sum written by calcularTotal; it is reset to zero on each call so a reload does not add onto
     * the previous total.
     */
    private double total = 0.0;
    private String routeId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up; sessions in admin-edit mode get the admin theme, all others the collector theme.
        if (new SessionManager(this).getEditAdminStatus()) {
            setTheme(new Theme(this).getThemeAdmin());
        } else {
            setTheme(new Theme(this).getThemeCollector());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_efectivo_historial);
        setTitle("Historial");
        loadControls();
    }

    private void loadControls() {
        // The extra is either a real route id or the literal "route_id", which loadJson reads as a
        // request for the collector's own history.
        routeId = getIntent().getStringExtra("route_id");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        refreshLayout = findViewById(R.id.srHistorialEfectivo);
        refreshLayout.setOnRefreshListener(this::loadJson);
        tvTotal = findViewById(R.id.textViewTotalEfectivo);
        recyclerView = findViewById(R.id.rvEfectivoHistorial);
        recyclerView.setHasFixedSize(true);
        // Attached before any data arrives so the list has an adapter; onResponse replaces it once
        // entries are received.
        recyclerView.setAdapter(new AdapterControl());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadJson();
    }

    private void loadJson() {
        // The pull-to-refresh spinner is hidden at once; the modal dialog shows progress instead.
        refreshLayout.setRefreshing(false);
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.msg_consulting));
        dialog.show();
        try {
            Call<ArrayCashHistory> call;
            // routeId must be non-null here; a null throws inside the try and the catch puts the
            // exception message in the dialog. The collector call sends only the collector token,
            // while the admin call sends the admin token plus the route id.
            if (routeId.equals("route_id")) {
                call = ApiAdapter.getApiService().EFECTIVO_HISTORIAL_COBRADOR(Token.getTokenCollector(this));
            } else {
                call = ApiAdapter.getApiService().EFECTIVO_HISTORIAL(Token.getTokenAdmin(this), routeId);
            }
            call.enqueue(new Callback<ArrayCashHistory>() {
                @Override
                public void onResponse(Call<ArrayCashHistory> call, Response<ArrayCashHistory> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                // A new list is built from the body's entries; each reload
                                // replaces both arrayList and the adapter.
                                arrayList = new ArrayList<>(response.body().getCashHistories());
                                // An empty history swaps in AdapterControl and shows a toast;
                                // calcularTotal is not called, so tvTotal keeps whatever it showed
                                // before.
                                if (arrayList.size() > 0) {
                                    calcularTotal(arrayList);
                                    adapter = new AdapterEfectivoHistorial(arrayList, (view, i) -> {
                                        // The editor receives the route id and the tapped entry's
                                        // id, amount and concept, looked up by the position the
                                        // adapter reports.
                                        Intent intent = new Intent(getApplicationContext(), ActivityEfectivoEditar.class);
                                        intent.putExtra("route_id", routeId);
                                        intent.putExtra("id", arrayList.get(i).getIdEfectivo());
                                        intent.putExtra("amount", arrayList.get(i).getMonto());
                                        intent.putExtra("concept", arrayList.get(i).getConcept());
                                        startActivityForResult(intent, requestCode);
                                    });
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    recyclerView.setAdapter(new AdapterControl());
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // A body with status false turns the progress dialog into a
                                // message with an accept button, and it stays open until
                                // dismissed.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        // Accepting clears this task with finishAffinity and then starts
                        // MainActivity.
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
                public void onFailure(Call<ArrayCashHistory> call, Throwable t) {
                    // Network or conversion failures end here and show the same connection-error
                    // message as a non-successful response.
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    /**
     * Sums every entry's amount and shows it as currency. For example "100.50" and "20" give
     * 120.5, shown as "$120.50" under an en_US default locale. Each amount must parse as a double.
     */
    private void calcularTotal(ArrayList<CashHistory> list) {
        // formato de cantidades con el formato monetario del sistema
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        total = 0.0;
        for (int i = 0; i < list.size(); i++) {
            total += Double.parseDouble(list.get(i).getMonto());
        }
        tvTotal.setText(format.format(total));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action-bar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the editor reloads; a cancelled edit leaves the list and total as
        // they are.
        if (resultCode == RESULT_OK) {
            loadJson();
        }
    }
}
