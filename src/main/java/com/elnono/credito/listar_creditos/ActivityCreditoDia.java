/*
 * Shows the day's credits fetched from the API with the session token, under a progress dialog
 * that is reused for any error message. Typing in the search view filters the list by first or
 * last name. Tapping a row, when the adapter allows it, opens the edit screen for a result. Edit
 * results 1 and 2 reload the list and mark this screen's own result as RESULT_OK, and
 * onBackPressed hands that result to the caller. The last search text is reapplied after every
 * reload, so an active filter survives refreshes and edits.
 */
package com.elnono.credito.listar_creditos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.credito.editar.ActivityCreditoEditar;
import com.elnono.credito.historial.CreditosHistorialActivity;
import com.elnono.models.ArrayCreditDay;
import com.elnono.models.CreditDay;
import com.elnono.system.AdapterControl;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCreditoDia extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * A new dialog is created on every loadJson call, and the callbacks turn that same instance
     * into a message when something fails.
     */
    private SweetAlertDialog dialog;
    private AdapterCreditoDia adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * textSearch starts empty, and contains("") is always true, so the first filter after a load
     * keeps every credit.
     */
    private String token,textSearch="",permission;
    /**
     * arrayListFull is the unfiltered response. arrayList is a copy of the filtered rows in
     * adapter order, so a clicked position indexes into it.
     */
    private ArrayList<CreditDay> arrayList,arrayListFull;
    /**
     * index remembers the last clicked row for setRemoveItem. resultCode stays RESULT_CANCELED
     * until an edit reports result 1 or 2.
     */
    private int index , resultCode = RESULT_CANCELED;
    /**
     * statusEdit and permission both come from the session, and the adapter uses them to decide
     * whether rows respond to clicks.
     */
    private boolean statusEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credito_desembolsos);
        setTitle(getString(R.string.credit_day));
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {
        SessionManager sessionManager = new SessionManager(this);
        permission = sessionManager.getPermissionCredit();
        statusEdit = sessionManager.getEditAdminStatus();
        refreshLayout = findViewById(R.id.srCreditoDia);
        // Pull-to-refresh repeats the request with the token already loaded in loadData.
        refreshLayout.setOnRefreshListener(this::loadJson);
        recyclerView = findViewById(R.id.rvVentasDia);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An AdapterControl is attached until the request returns, and again when the response
        // holds no credits.
        recyclerView.setAdapter(new AdapterControl());
        loadData();
    }

    private void loadData(){
       token = Token.getTokenCollector(this);
       loadJson();
    }

    private void loadJson(){
        try {
            // The swipe spinner is stopped at once because the modal dialog shows progress
            // instead.
            refreshLayout.setRefreshing(false);
            dialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();
            // enqueue runs the request asynchronously, and Retrofit on Android delivers the
            // callbacks on the main thread, where touching views is allowed.
            Call<ArrayCreditDay> call = ApiAdapter.getApiService().CREDITO_DIA(token);
            call.enqueue(new Callback<ArrayCreditDay>() {
                @Override
                public void onResponse(@NonNull Call<ArrayCreditDay> call, @NonNull Response<ArrayCreditDay> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // The dialog is dismissed only when the server reports success.
                            // Otherwise it is turned into a message carrying the server's text.
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                arrayList = new ArrayList<>(response.body().getCredits());

                                // With no credits, the placeholder adapter is attached and a toast
                                // is shown instead of an empty list.
                                if (arrayList.size() > 0) {

                                    adapter = new AdapterCreditoDia(arrayList, (view, position) -> {
                                        index =position;
                                        Intent intent = new Intent(getApplicationContext(), ActivityCreditoEditar.class);
                                        intent.putExtra("CREDIT_ID", arrayList.get(position).getIdCredito());
                                        // onActivityResult reacts only to the result code, so this
                                        // request code is never checked.
                                        startActivityForResult(intent, 2113);
                                    }, statusEdit, permission);

                                    recyclerView.setAdapter(adapter);
                                    // The snapshot is taken before filtering. Reapplying
                                    // textSearch then narrows the fresh data: with "an" typed, a
                                    // refresh shows only names containing "an".
                                    arrayListFull = new ArrayList<>(arrayList);
                                    onQueryTextChange(textSearch);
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
                    } else {
                        // 401 means the token was rejected. Confirming clears the whole task and
                        // starts MainActivity.
                        if (response.code() == 401) {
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
                }

                @Override
                public void onFailure(@NonNull Call<ArrayCreditDay> call, @NonNull Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        finish();
                    });
                }
            });
        }catch (Exception e){
            // Catches exceptions thrown while building or enqueueing the call and shows their
            // message in the same dialog.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus are inflated into one action bar. The search item comes from menu_buscar.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        getMenuInflater().inflate(R.menu.menu_buscar, menu);
        MenuItem search = menu.findItem(R.id.app_bar_search);
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Tells the caller whether any edit happened while this screen was open.
        setResult(resultCode);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }else if (id == R.id.itemMoreVert) {
            Intent intent = new Intent(getApplicationContext(), CreditosHistorialActivity.class);
            intent.putExtra("date", "");
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Result 2 removes the edited row from the adapter at once and then reloads. Result 1 only
        // reloads. Any other code leaves the list and resultCode untouched.
        if (resultCode == 2){
            this.resultCode = RESULT_OK;
            adapter.setRemoveItem(index);
            loadJson();
        }else if (resultCode==1){
            this.resultCode = RESULT_OK;
            loadJson();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView, because filtering already runs on every
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        textSearch = newText;
        // Names are lowercased in filter as well, so "Ana" matches a first name "ana" or a last
        // name "Santana".
        filter(newText.toLowerCase());
        return false;
    }

    private void filter(String text) {
        try {
            // Before the first successful load arrayListFull is null, so typing has no effect.
            if(arrayListFull != null){
                ArrayList<CreditDay> listFiltered = new ArrayList<>();
                for (CreditDay item: arrayListFull) {
                    if (item.getNombre().toLowerCase().contains(text) || item.getApellido().toLowerCase().contains(text)) {
                        listFiltered.add(item);
                    }
                }
                // The adapter receives listFiltered itself, while arrayList becomes a separate
                // copy with the same order.
                adapter.filterArrayList(listFiltered);
                arrayList = new ArrayList<>(listFiltered);
            }

        }catch (Exception e){
            // Any exception, such as a null name, is only logged, and the list stays as it was.
            e.printStackTrace();
        }
    }
}
