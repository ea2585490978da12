/*
 * Shows the day's fines. loadJson fetches them with the session token and copies them into
 * arrayListAll, and fillData then copies that into arrayListFilter and builds a new AdapterMultas
 * over it. Tapping a row's edit icon opens MultasEditarActivity with the row's data as extras and
 * waits for a result; result code 1 triggers loadJson again, as pull-to-refresh does. An empty day
 * shows a toast, a refused request shows the server's message, and a 401 clears the task and opens
 * MainActivity.
 */
package com.elnono.multas.listar;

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
import com.elnono.api.ApiAdapter;
import com.elnono.models.multas.ArrayListMultas;
import com.elnono.models.multas.ModelMultas;
import com.elnono.multas.editar.MultasEditarActivity;
import com.elnono.system.AdapterControl;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultasListarActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult; onActivityResult acts on the result code
     * alone, whatever this value is.
     */
    private final int requestCode = 0;
    private AdapterMultas adapter;
    private RecyclerView recyclerView;
    /**
     * Full copy of the last successful response, replaced in place on each load.
     */
    private ArrayList<ModelMultas> arrayListAll;
    /**
     * The list the current AdapterMultas holds; edit clicks index into it by row position.
     */
    private ArrayList<ModelMultas> arrayListFilter;
    private SweetAlertDialog dialog;
    private SwipeRefreshLayout srMultasListar;
    private int indexTap = 0, resultCode = 0, typeList = 0;
    private SessionManager manager;
    private String idCredit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(new Theme(this).getThemeCollector());
        setContentView(R.layout.activity_multas_listar);
        setTitle("Multas del día");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {
        manager = new SessionManager(this);
        typeList = manager.getAbonoList();
        recyclerView = findViewById(R.id.rvMultasListar);
        recyclerView.setHasFixedSize(true);
        // An adapter is set at once so that the RecyclerView has one before the response arrives.
        recyclerView.setAdapter(new AdapterControl());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        arrayListFilter = new ArrayList<>();
        arrayListAll = new ArrayList<>();
        srMultasListar = findViewById(R.id.srMultasListar);
        // Pull-to-refresh reruns the same load as onCreate.
        srMultasListar.setOnRefreshListener(this::loadJson);
        loadJson();
    }

    private void loadJson() {

        try {
            // The swipe spinner is stopped at once because the progress dialog shows the loading
            // state instead.
            srMultasListar.setRefreshing(false);
            // Each load creates a new progress dialog in this field, and the callbacks use
            // whatever the field holds when they run.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();
            String token = Token.getTokenCollector(this);
            Call<ArrayListMultas> call = ApiAdapter.getApiService().MULTAS_LISTAR(token);
            call.enqueue(new Callback<ArrayListMultas>() {
                @Override
                public void onResponse(@NotNull Call<ArrayListMultas> call, @NotNull Response<ArrayListMultas> response) {

                    try {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isStatus()) {
                                    // Success closes the progress dialog before the list is
                                    // rebuilt.
                                    dialog.dismiss();
                                    // clear followed by addAll replaces the contents but keeps the
                                    // same list object.
                                    arrayListAll.clear();
                                    arrayListAll.addAll(response.body().getDayMultas());
                                    if (arrayListAll.size() > 0) {
                                        fillData();
                                    } else {
                                        // With no fines the adapter is swapped out and a toast
                                        // reports no data, so rows from an earlier load disappear.
                                        recyclerView.setAdapter(new AdapterControl());
                                        Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A response with status false shows the server's message and
                                    // leaves the current list as it was.
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(response.body().getMessage());
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            }
                        } else if (response.code() == 401) {
                            // A 401 means the session expired; accepting closes this task's
                            // activities and restarts at MainActivity.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });
                        } else {
                            // Other HTTP error codes show the generic connection error.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<ArrayListMultas> call, @NotNull Throwable t) {
                    // Reached when no HTTP response arrives or the body cannot be read.
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void fillData() {
        // arrayListFilter gets a fresh copy of every loaded fine, and a new adapter is built each
        // time rather than the old one being notified.
        arrayListFilter.clear();
        arrayListFilter.addAll(arrayListAll);
        adapter = new AdapterMultas(arrayListFilter, (view, position) -> {
            // Only the edit icon is handled, since the adapter passes no other view.
            if (view.getId() == R.id.ibMultaEditar) {
                Intent intent = new Intent(getApplicationContext(), MultasEditarActivity.class);
                // These extra keys must match the ones MultasEditarActivity reads in loadData,
                // including the case and the space in "outstanding balance".
                intent.putExtra("fine_id", arrayListFilter.get(position).getId_multa());
                intent.putExtra("CREDIT_ID", arrayListFilter.get(position).getId_credito());
                intent.putExtra("client_name", arrayListFilter.get(position).getNombre());
                intent.putExtra("CLIENT_LAST_NAME", arrayListFilter.get(position).getApellido());
                intent.putExtra("CLIENT_APODO", arrayListFilter.get(position).getApodo());
                intent.putExtra("CREDIT_VALUE", arrayListFilter.get(position).getMonto_credito());
                intent.putExtra("fine_value", arrayListFilter.get(position).getMonto_multa());
                intent.putExtra("net_amount", arrayListFilter.get(position).getMonto_neto());
                intent.putExtra("outstanding balance", arrayListFilter.get(position).getSaldoPendiente());
                // Started for a result, so the list reloads when the fine was edited.
                startActivityForResult(intent, requestCode);
            }
        });
        recyclerView.setAdapter(adapter);
        if (arrayListFilter.size() <= 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MultasEditarActivity returns 1 after a successful edit.
        if (resultCode == 1) {
            loadJson();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
