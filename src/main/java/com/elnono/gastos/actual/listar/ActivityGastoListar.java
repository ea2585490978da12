/*
 * Lists the current day's expenses from GASTOS_DIA_LISTAR in a RecyclerView and opens
 * ActivityGastoEditar for a tapped row. loadJson runs at start, on swipe to refresh, and whenever
 * the editor returns RESULT_OK; each run shows a blocking progress dialog that the response either
 * dismisses or turns into a message. Permission values read from SessionManager are passed to
 * AdapterGastoDia, which decides whether rows can be tapped. resultCode remembers whether any edit
 * or delete succeeded, and the back action reports it to the caller.
 */
package com.elnono.gastos.actual.listar;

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
import com.elnono.gastos.actual.editar.ActivityGastoEditar;
import com.elnono.models.ArrayExpense;
import com.elnono.models.Expense;
import com.elnono.system.AdapterControl;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityGastoListar extends AppCompatActivity {

    /**
     * Rebuilt on every successful load; the row click handler indexes this list with the adapter
     * position, so both always refer to the same data.
     */
    private ArrayList<Expense> arrayList;
    private SwipeRefreshLayout refreshLayout;
    private AdapterGastoDia adapter;
    private SweetAlertDialog dialog;
    private RecyclerView recyclerView;

    /**
     * Starts as RESULT_CANCELED and changes to RESULT_OK after the first successful edit or
     * delete; it never changes back.
     */
    private int resultCode = RESULT_CANCELED;
    private String permission;
    /**
     * Passed to the adapter together with permission; when true, rows are editable no matter what
     * the permission value is.
     */
    private boolean statusEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gasto_dia);

        setTitle("Gastos del día");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        loadControls();
    }

    private void loadControls() {

        // Obtener permisos
        SessionManager manager = new SessionManager(this);
        permission = manager.getPermissionExpense();
        statusEdit = manager.getEditAdminStatus();

        refreshLayout = findViewById(R.id.srGastoDia);
        // Swipe to refresh runs the same loadJson as the first load.
        refreshLayout.setOnRefreshListener(this::loadJson);

        recyclerView = findViewById(R.id.rvGastosDia);
        recyclerView.setHasFixedSize(true);
        // A placeholder adapter is set until data arrives; loadJson puts it back when the day has
        // no expenses.
        recyclerView.setAdapter(new AdapterControl());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadJson();
    }

    private void loadJson() {
        // The swipe spinner stops at once and the modal progress dialog shows the loading state
        // instead.
        refreshLayout.setRefreshing(false);
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.loading));
        dialog.show();

        try {
            ApiAdapter.getApiService().GASTOS_DIA_LISTAR(
                    Token.getTokenCollector(this)).enqueue(new Callback<ArrayExpense>() {

                @Override
                public void onResponse(@NonNull Call<ArrayExpense> call,
                                       @NonNull Response<ArrayExpense> response) {
                    if (response.isSuccessful()){
                        if (response.body() != null){
                            if (response.body().isStatus()){
                                dialog.dismiss();
                                // Copies the server's list into a new ArrayList; if getExpenses
                                // returns null, this constructor throws.
                                arrayList = new ArrayList<>(response.body().getExpenses());

                                // An empty list shows the placeholder adapter and a short toast
                                // instead of an empty AdapterGastoDia.
                                if (arrayList.size() > 0){
                                    adapter = new AdapterGastoDia(arrayList, (view, position) -> {
                                        Intent intent = new Intent(getApplicationContext(),
                                                ActivityGastoEditar.class);

                                        // Sends the row's id, amount and concept under the keys
                                        // that ActivityGastoEditar.loadData reads.
                                        intent.putExtra("SPEND_ID", arrayList.get(position).getIdGasto());
                                        intent.putExtra("SPEND_AMOUNT", arrayList.get(position).getMonto());
                                        intent.putExtra("SPEND_CONCEPT", arrayList.get(position).getConcepto());
                                        // onActivityResult does not check this request code; a
                                        // RESULT_OK from any launched activity reloads the list.
                                        startActivityForResult(intent, 2113);
                                    }, statusEdit, permission);

                                    recyclerView.setAdapter(adapter);
                                } else {
                                    recyclerView.setAdapter(new AdapterControl());
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // In these failure branches the dialog becomes a message with an
                                // Accept label, and the list keeps the adapter it already had.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                         else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }

                    } else if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent().setClass(
                                    getApplicationContext(), MainActivity.class));
                        });
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ArrayExpense> call, @NonNull Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception exception){
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(exception.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    @Override
    public void onBackPressed() {
        // Tells the caller through resultCode whether any expense changed while this screen was
        // open.
        setResult(resultCode);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultActivity, Intent data) {
        super.onActivityResult(requestCode, resultActivity, data);
        // A success from the editor marks the screen as changed and reloads the list, so the
        // edited or deleted row is shown as it now is on the server.
        if (resultActivity == RESULT_OK){
            resultCode = RESULT_OK;
            loadJson();
        }
    }
}
