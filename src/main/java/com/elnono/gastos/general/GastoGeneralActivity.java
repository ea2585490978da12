/*
 * Fetches the expense history from the server and shows it as a list, along with the number of
 * entries and their summed amount. onCreate applies the theme, inflates the layout and enables the
 * up button, and loadControls then sets up the list with a placeholder adapter. loadControls also
 * wires pull-to-refresh to loadJson and starts the first load. Each loadJson call shows a progress
 * dialog and sends the request asynchronously. On success it replaces the list, computes the
 * totals and installs a new AdapterGastoGeneral; errors and a 401 reuse that dialog, as the
 * registration screen does.
 */
package com.elnono.gastos.general;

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
import com.elnono.api.ApiAdapter;
import com.elnono.models.ArrayExpensesGeneral;
import com.elnono.models.ExpensesGeneral;
import com.elnono.system.AdapterControl;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.orhanobut.logger.Logger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GastoGeneralActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the dialog of the most recent load; every call to loadJson replaces it with a new one.
     */
    private SweetAlertDialog dialog;
    /**
     * Replaced with a fresh copy on every successful load; the adapter and the totals both read
     * from it.
     */
    private ArrayList<ExpensesGeneral> arrayList;
    private AdapterGastoGeneral adapter;
    /**
     * These show the row count and the summed amount, and are written only when the server returns
     * at least one expense.
     */
    private TextView tvMontoNeto, tvTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Establecer tema
        Theme theme = new Theme(this);
        setTheme(theme.getThemeCollector());

        //Iniciar
        super.onCreate(savedInstanceState);

        //Cargar vistas
        setContentView(R.layout.activity_gasto_general);

        //Establecer titulo
        setTitle("Historial de gastos");

        //Mostrar boton de regreso
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //Cargar recursos en controles
        loadControls();
    }

    private void loadControls() {
        //Cargar controles
        recyclerView = findViewById(R.id.rvGastoGeneral);
        // Tells RecyclerView that its own size does not depend on the adapter contents, which lets
        // it skip a relayout when the data changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(GastoGeneralActivity.this));
        // Gives the list an adapter before the asynchronous response arrives, so it is never left
        // without one.
        recyclerView.setAdapter(new AdapterControl());//Control de adaptador vacio

        refreshLayout = findViewById(R.id.refreshLayoutGasto);
        // Every swipe reruns the whole load, including a new progress dialog.
        refreshLayout.setOnRefreshListener(this::loadJson);

        //Iniciar totales
        tvMontoNeto = findViewById(R.id.textViewGeneralMonto);
        tvTotal = findViewById(R.id.textViewGeneralTotal);


        //Llenar controles
        loadJson();
    }

    private void loadJson() {

        try {
            //Detener animacion de recarga
            refreshLayout.setRefreshing(false);

            //Mostrar dialogo de espera
            dialog = new SweetAlertDialog(GastoGeneralActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();

            //Crear peticion al server
            Call<ArrayExpensesGeneral> call = ApiAdapter.getApiService().GASTO_HISTORIAL(Token.getTokenCollector(this));

            //Esperar respuesta del servidor
            call.enqueue(new Callback<ArrayExpensesGeneral>() {
                @Override
                public void onResponse(@NonNull Call<ArrayExpensesGeneral> call, @NonNull Response<ArrayExpensesGeneral> response) {

                    if (response.isSuccessful()) {

                        if (response.body() != null) {
                            // The body's status flag decides success at the application level;
                            // false shows the server's message in the dialog.
                            if (response.body().isStatus()) {

                                //Cerrar dialogo espera
                                dialog.dismiss();

                                //Array para la peticion
                                arrayList = new ArrayList<>(response.body().getExpenses());

                                // With an empty result, the placeholder adapter and a toast
                                // replace the list, and both total views keep whatever values they
                                // had before.
                                if (arrayList.size() > 0) {
                                    NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());//Formatear numeros

                                    tvTotal.setText(String.valueOf(arrayList.size()));//Total de movimientos
                                    // Amounts arrive as text and are parsed as doubles: "10.5" and
                                    // "4.5" sum to 15.0, and the default-locale formatter shows
                                    // that as "15".
                                    double montoFinal = 0;

                                    //Generar sumatoria de gastos
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        montoFinal += Double.parseDouble(arrayList.get(i).getMonto());
                                        System.out.println(montoFinal);
                                    }

                                    Logger.d(montoFinal);//Mostrar en el logger

                                    //Mostrar cantidad final/Total de todos los gastos
                                    tvMontoNeto.setText(String.format("%s", formatter.format(montoFinal)));

                                    // Built from the same list that was just summed, so the rows
                                    // always match the count and total shown above them.
                                    adapter = new AdapterGastoGeneral(arrayList);

                                    //Cargar adaptador
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    //Adaptador de control vacio
                                    recyclerView.setAdapter(new AdapterControl());
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                //Ocultar animacion
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else {

                        // A 401 means the session has expired: accepting clears the task's
                        // activities and starts again at MainActivity.
                        if (response.code() == 401) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });
                        } else {
                            //Ocultar animacion
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));

                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ArrayExpensesGeneral> call, @NonNull Throwable t) {
                    //Mostrar mensaje In-App
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    // On a failure the list keeps the adapter it already had, so earlier data
                    // stays visible behind the message.
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while building or enqueueing the request reach this block;
            // the callbacks run later, outside it.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow returns to the previous screen, as back does.
                onBackPressed();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
