/*
 * Fetches statistics for the route whose id arrives in the "route_id" extra and fills a screen of
 * text views with them. onCreate applies the admin theme and layout, then loadControls binds the
 * views, makes swipe-to-refresh call loadJson and calls loadJson once. Each loadJson shows a
 * progress dialog and sends the admin token and route id to INFO_RUTA. When the server reports a
 * true status, it copies the returned list and calls loadData, which reads only the list's first
 * entry. A false status, a 401 session expiry or a connection error turns the same dialog into a
 * message instead.
 */
package com.elnono.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ArrayRouteInformation;
import com.elnono.models.RouteInformation;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityInfoRuta extends AppCompatActivity {

    private TextView tvGastosRegistrados, tvCapital, tvTotalClientes, tvCreActivos, tvCreInactivos, tvCreFinalizados;
    private TextView tvPrestActivos, tvPrestInactivos, tvAbonoActivos, tvAbonoInactivos;
    private TextView tvGastosTotal, tvGastosSemana, tvGastosMes;
    private TextView tvDineroCalle, tvBase, tvCartera, tvGanancia, tvGananciaTotal;
    private TextView tvTotal;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Replaced on every loadJson call; the callbacks read this field when they run, so they act on
     * whichever dialog the most recent loadJson created.
     */
    private SweetAlertDialog dialog;
    /**
     * Read once from the launching intent and sent unchanged with every request, including
     * refreshes.
     */
    private String idRuta;
    /**
     * Holds the last successful response; loadData reads only index 0.
     */
    private ArrayList<RouteInformation> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the layout inflates with the admin
        // styles.
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_info_ruta);
        setTitle("Estadística");
        loadControls();
    }

    private void loadControls() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        tvGastosRegistrados = findViewById(R.id.tvInfoRutaGastosRegistrados);
        tvCapital           = findViewById(R.id.tvInfoRutaCapital);
        tvTotalClientes     = findViewById(R.id.tvInfoRutaClientes);

        tvCreActivos        = findViewById(R.id.tvInfoRutaCreActivos);
        tvCreInactivos      = findViewById(R.id.tvInfoRutaCreInactivos);
        tvCreFinalizados    = findViewById(R.id.tvInfoRutaCreFinalizados);
        tvPrestActivos      = findViewById(R.id.tvInfoRutaPrestActivos);
        tvPrestInactivos    = findViewById(R.id.tvInfoRutaPrestInactivos);
        tvAbonoActivos      = findViewById(R.id.tvInfoRutaAbonoActivos);
        tvAbonoInactivos    = findViewById(R.id.tvInfoRutaAbonoInactivos);
        tvGastosTotal       = findViewById(R.id.tvInfoRutaGastosTotal);
        tvGastosSemana      = findViewById(R.id.tvInfoRutaGastosSemana);
        tvGastosMes         = findViewById(R.id.tvInfoRutaGastosMes);
        tvDineroCalle       = findViewById(R.id.tvInfoRutaDineroCalle);
        tvBase              = findViewById(R.id.tvInfoRutaBase);
        tvCartera           = findViewById(R.id.tvInfoRutaCartera);
        tvGanancia          = findViewById(R.id.tvInfoRutaGanancia);
        tvGananciaTotal     = findViewById(R.id.tvInfoRutaGananciaTotal);

        refreshLayout       = findViewById(R.id.srlInfoRoute);
        // Each swipe runs a full reload through the same dialog path as the first load.
        refreshLayout.setOnRefreshListener(this::loadJson);

        // Must be read before the first loadJson call below, because loadJson sends it as the
        // route parameter.
        idRuta = getIntent().getStringExtra("route_id");
        tvTotal = findViewById(R.id.tvInfoRutaActivosTotal);
        loadJson();
    }

    private void loadJson() {
        // Stops the swipe spinner at once; the progress dialog is the loading indicator from here
        // on.
        refreshLayout.setRefreshing(false);
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.loading));
        dialog.show();
        try {
            // Token lookup and call setup sit inside the try, so an exception from either shows
            // its message in the catch block's dialog.
            String token = Token.getTokenAdmin(this);
            ApiAdapter.getApiService().INFO_RUTA(token, idRuta).enqueue(new Callback<ArrayRouteInformation>() {
                @Override
                public void onResponse(@NonNull Call<ArrayRouteInformation> call, @NonNull Response<ArrayRouteInformation> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                // Only this branch dismisses the dialog and refreshes the views;
                                // every other outcome leaves the dialog open as a message.
                                arrayList = new ArrayList<>(response.body().getRouteInformations());
                                loadData();
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else {
                        // 401 is treated as an expired session; confirming clears the task and
                        // returns to MainActivity.
                        if (response.code() == 401) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                // finishAffinity closes this activity and the ones below it in the
                                // task, so Back cannot return to admin screens after logout.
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
                public void onFailure(@NonNull Call<ArrayRouteInformation> call, @NonNull Throwable t) {
                    // Reached for network or conversion failures, where no HTTP response exists.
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

    private void loadData() {
        // Groups digits by the device locale; with default settings 1500000.0 prints as
        // "1,500,000" in an English locale and "1.500.000" in a Spanish one.
        NumberFormat f = NumberFormat.getInstance(Locale.getDefault());

        // Sum of amount lent on active credits and their profit; for example "200000" and "40000"
        // give 240000.0, which is shown in tvTotal.
        double gananciaTotal = (Double.parseDouble(arrayList.get(0).getPrestado_activos())) + (Double.parseDouble(arrayList.get(0).getGanancia_activos()));

        // Count fields are shown as the raw strings from the server, without parsing or
        // formatting.
        tvGastosRegistrados.setText(arrayList.get(0).getGastos_registrados());
        // Money fields go through Double.parseDouble, so a null or non-numeric value throws here
        // and stops the remaining views from being filled.
        tvCapital.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getCapital_inicial()))));
        tvTotalClientes.setText(arrayList.get(0).getTotal_clientes());

        tvGastosSemana.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getRuta_gastos_semana()))));
        tvGastosMes.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getRuta_gastos_mes()))));
        tvGastosTotal.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getRuta_gastos()))));

        tvCreActivos.setText(arrayList.get(0).getCreditos_activos());
        tvCreInactivos.setText(arrayList.get(0).getCreditos_inactivos());
        tvCreFinalizados.setText(arrayList.get(0).getCreditos_finalizados());


        tvPrestActivos.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getPrestado_activos()))));
        tvPrestInactivos.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getPrestado_inactivos()))));
        tvGanancia.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getGanancia_activos()))));
        // tvGananciaTotal shows profit from finished credits, not the computed sum above.
        tvGananciaTotal.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getGanancia_finalizados()))));
        tvAbonoActivos.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getAbono_activos()))));
        tvAbonoInactivos.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getAbono_inactivos()))));
        tvDineroCalle.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getDinero_recaudar()))));
        tvBase.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getBase()))));
        tvCartera.setText(String.format("%s", f.format(Double.parseDouble(arrayList.get(0).getCartera()))));
        // The computed active total goes to tvTotal.
        tvTotal.setText(String.format("%s", f.format(gananciaTotal)));

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar Up arrow behaves exactly like the Back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
