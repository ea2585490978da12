/*
 * Lists the cash entries recorded for one route and lets the user open any of them for editing.
 * onCreate applies the admin theme and layout, then loadControls reads the route id from the
 * launching intent, wires swipe-to-refresh and a placeholder adapter, and calls loadJson. loadJson
 * shows a progress dialog and fetches the entries asynchronously with the admin token. Its
 * callback swaps in an adapter whose click handler starts the edit screen for a result. When that
 * screen returns RESULT_OK, onActivityResult calls loadJson again, so routeId and arrayList are
 * shared by the fetch, the click handler and the reload.
 */
package com.elnono.admin.entrada_efectivo.listar;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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
import com.elnono.admin.entrada_efectivo.adapter.AdapterEfectivo;
import com.elnono.admin.entrada_efectivo.editar.ActivityEfectivoEditar;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ArrayCash;
import com.elnono.models.Cash;
import com.elnono.system.AdapterControl;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityEfectivoListar extends AppCompatActivity
{
    /**
     * Snapshot of the last successful fetch; the click handler indexes it by adapter position, so
     * it must match the list the current adapter shows.
     */
    private ArrayList<Cash> arrayList;
    private AdapterEfectivo adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Replaced by a new progress dialog on each loadJson call; the callbacks reuse it to show the
     * outcome rather than opening a second dialog.
     */
    private SweetAlertDialog dialog;
    private RecyclerView recyclerView;

    /**
     * Route whose entries are fetched and forwarded to the edit screen; null if the launching
     * intent has no "route_id" extra.
     */
    private String routeId;

    /**
     * Passed to startActivityForResult, but onActivityResult does not check it, so any RESULT_OK
     * result triggers a reload.
     */
    private final int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_efectivo_listar);
        setTitle("Registro del día");

        loadControls();
    }

    private void loadControls()
    {
        routeId = getIntent().getStringExtra("route_id");

        //  Muestra el botón de regreso en el ActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //  Inicializa las vistas del layout.
        refreshLayout = findViewById(R.id.srListarEfectivo);

        //  Recarga los datos al deslizar hacia abajo.
        refreshLayout.setOnRefreshListener(this::loadJson);

        recyclerView = findViewById(R.id.rvEfectivoDia);
        recyclerView.setHasFixedSize(true);
        // A placeholder adapter is attached at once so the list has an adapter before the response
        // arrives; it is replaced once data loads.
        recyclerView.setAdapter(new AdapterControl());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadJson();
    }

    private void loadJson()
    {
        try
        {
            // Stops the swipe spinner immediately because the progress dialog takes over as the
            // loading indicator.
            refreshLayout.setRefreshing(false);
            dialog = new SweetAlertDialog(this, SweetAlertDialog
                    .PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();

            // The request runs asynchronously, and Retrofit delivers onResponse or onFailure on
            // the main thread, which is why the callbacks can touch views directly.
            ApiAdapter
                    .getApiService()
                    .EFECTIVO_LISTAR(Token
                                    .getTokenAdmin(this),
                            routeId)
                    .enqueue(new Callback<ArrayCash>()
                    {
                        @Override
                        public void onResponse(Call<ArrayCash> call, Response<ArrayCash> response)
                        {
                            // Outcomes in order: a successful body with status true shows the
                            // data, status false shows the server message, a missing body or any
                            // non-401 error shows a connection error, and 401 forces a new login.
                            if (response.isSuccessful())
                            {
                                if (response.body() != null)
                                {
                                    if (response.body().isStatus())
                                    {
                                        // The progress dialog is dismissed only on this path;
                                        // every other branch turns it into a message dialog with
                                        // an accept button.
                                        dialog.dismiss();
                                        arrayList = new ArrayList<>(response.body().getEfecties());
                                        // With zero entries the placeholder adapter is restored so
                                        // rows from an earlier load disappear, and a toast reports
                                        // that there is no data.
                                        if (arrayList.size() > 0)
                                        {
                                            adapter = new AdapterEfectivo(arrayList, (View view, int position) ->
                                            {
                                                Intent intent = new Intent(getApplicationContext(), ActivityEfectivoEditar.class);
                                                intent.putExtra("route_id", routeId);
                                                // The tapped entry's id, amount and concept are
                                                // passed as extras, so the edit screen can prefill
                                                // its fields without another request.
                                                intent.putExtra("id", arrayList.get(position).getIdEfectivo());
                                                intent.putExtra("amount", arrayList.get(position).getMonto());
                                                intent.putExtra("concept", arrayList.get(position).getConcept());
                                                startActivityForResult(intent, requestCode);
                                            });
                                            recyclerView.setAdapter(adapter);
                                        } else
                                        {
                                            recyclerView.setAdapter(new AdapterControl());
                                            Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                        }
                                    } else
                                    {
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setContentText(response.body().getMessage());
                                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                                    }
                                } else
                                {
                                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                    dialog.setContentText(getString(R.string.connction_error));
                                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                                }
                            } else if (response.code() == 401)
                            {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.expired_session));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog ->
                                {
                                    alertDialog.dismiss();
                                    // finishAffinity clears the back stack of admin screens before
                                    // MainActivity is started, so the user cannot navigate back
                                    // with the expired token.
                                    finishAffinity();
                                    startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                });
                            } else
                            {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }

                        @Override
                        public void onFailure(Call<ArrayCash> call, Throwable t)
                        {
                            t.printStackTrace();
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    });
        } catch (Exception e)
        {
            // Catches exceptions thrown while building the request, such as during the token
            // lookup, and reuses the dialog to show the exception message.
            e.printStackTrace();
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK refreshes; a cancelled edit leaves the current list untouched.
        if (resultCode == RESULT_OK)
            loadJson();
    }
}
