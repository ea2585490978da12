/*
 * Shows the fines recorded on one day. On start it selects today, asks the server for that day's
 * fines using the session token, fills the list and shows the sum of the amounts. The fields dia,
 * mes, anno and fecha are shared state: the date picker writes them and loadJson sends fecha.
 * Swipe-to-refresh, the calendar menu item and a result code 1 from the edit screen all call
 * loadJson again. Each request opens a progress dialog. The callbacks close it on success or turn
 * it into a message on failure, and a 401 reply sends the user back to MainActivity.
 */
package com.elnono.multas.historial;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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
import com.elnono.models.multas.ArrayListMultas;
import com.elnono.models.multas.ModelMultas;
import com.elnono.multas.editar.MultasEditarActivity;
import com.elnono.multas.listar.AdapterMultas;
import com.elnono.system.AdapterControl;
import com.elnono.system.Constant;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lista las multas registradas en una fecha, muestra su suma y permite elegir otra fecha. El
 * boton de editar de una fila abre MultasEditarActivity.
 */
public class MultasHistorialActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView tvCalender, tvMontoMultas;
    /**
     * Selected date. These fields also set the date the picker opens on, so the picker starts on
     * the day currently shown.
     */
    private int dia, mes, anno;
    private DatePickerDialog datePickerDialog;
    private String fecha; // yyyy-M-d
    private ArrayList<ModelMultas> arrayList;
    private AdapterMultas adapter;
    /**
     * Shared with the loadJson callbacks, which close this progress dialog or turn it into the
     * result message.
     */
    private SweetAlertDialog dialog;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Reset to 0 before every sum, so a reload never adds to an earlier total.
     */
    private double montoMultas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views use it.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multas_historial);
        setTitle("Historial de multas");
        loadControls();
    }

    private void loadControls() {
        // requireNonNull throws if the chosen theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        refreshLayout = findViewById(R.id.srMultasHistorial);
        // A swipe reloads the date already held in fecha. It does not change the date.
        refreshLayout.setOnRefreshListener(this::loadJson);
        tvMontoMultas = findViewById(R.id.tvMultasHistorialMonto);
        tvCalender = findViewById(R.id.textViewMultasCalender);
        recyclerView = findViewById(R.id.rvMultasHistorial);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Empty placeholder until the first response arrives, so the list has an adapter from the
        // start.
        recyclerView.setAdapter(new AdapterControl());
        // Must run after the views are found, because loadData writes tvCalender and starts the
        // request.
        loadData();
    }

    private void loadData() {
        // se abre en la fecha de hoy
        Calendar calendar = Calendar.getInstance();
        dia = calendar.get(Calendar.DAY_OF_MONTH);
        mes = calendar.get(Calendar.MONTH); // de 0 a 11
        anno = calendar.get(Calendar.YEAR);
        // No zero padding, so with mes 2 and dia 5 the month-day part is "-3-5", and the label
        // reads "Marzo 5 del" followed by the year.
        fecha = anno + "-" + (mes + 1) + "-" + dia;
        tvCalender.setText(Constant.MES[mes] + " " + dia + " del " + anno);
        loadJson();
    }

    private void loadJson() {
        try {
            // The swipe spinner stops at once, and the progress dialog below becomes the only
            // loading indicator.
            refreshLayout.setRefreshing(false);
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();

            ApiAdapter.getApiService().MULTAS_HISTORIAL_FECHA(Token.getTokenCollector(this), fecha).enqueue(new Callback<ArrayListMultas>() {
                @Override
                public void onResponse(@NonNull Call<ArrayListMultas> call, @NonNull Response<ArrayListMultas> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                // A new list is built so that the adapter and the click handler
                                // below work on this response's rows.
                                arrayList = new ArrayList<>(response.body().getDayMultas());
                                if (arrayList.size() > 0) {
                                    NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
                                    // Only taps on the row's edit button act. They open the editor
                                    // for the fine at that position in arrayList.
                                    adapter = new AdapterMultas(arrayList, (view, position) -> {
                                        if (view.getId() == R.id.ibMultaEditar) {
                                            openEditar(arrayList.get(position));
                                        }
                                    });
                                    recyclerView.setAdapter(adapter);

                                    // Each monto_multa must parse as a double, otherwise
                                    // parseDouble throws. For example, "1500" and "2500.5" sum to
                                    // 4000.5, which the default-locale format shows as "4,000.5"
                                    // in an English locale.
                                    montoMultas = 0;
                                    for (ModelMultas multa : arrayList) {
                                        montoMultas += Double.parseDouble(multa.getMonto_multa());
                                    }
                                    tvMontoMultas.setText(numberFormat.format(montoMultas));
                                } else {
                                    // An empty day swaps in the placeholder adapter, so rows from
                                    // the previous date disappear and the total shows "0".
                                    recyclerView.setAdapter(new AdapterControl());
                                    tvMontoMultas.setText("0");
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The request succeeded but the server reported a failure, so the
                                // progress dialog becomes a message that shows the server's text.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else if (response.code() == 401) {
                        // HTTP 401 is treated as an expired session. Accepting the message leads
                        // back to MainActivity.
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            // finishAffinity closes this activity and the ones below it in the
                            // task first, so Back cannot return to this screen after the new
                            // start.
                            finishAffinity();
                            startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    } else {
                        // Any other non-success HTTP code gets the generic connection message.
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ArrayListMultas> call, @NonNull Throwable t) {
                    // Called when the request never produced a usable response, such as a network
                    // error.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while the request is built or queued. The callbacks
            // run later, outside this try.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    /**
     * Abre la edicion de la multa con las claves que lee MultasEditarActivity.loadData
     */
    private void openEditar(ModelMultas data) {
        Intent intent = new Intent(getApplicationContext(), MultasEditarActivity.class);
        intent.putExtra("fine_id", data.getId_multa());
        intent.putExtra("CREDIT_ID", data.getId_credito());
        intent.putExtra("client_name", data.getNombre());
        intent.putExtra("CLIENT_LAST_NAME", data.getApellido());
        intent.putExtra("CLIENT_APODO", data.getApodo());
        intent.putExtra("CREDIT_VALUE", data.getMonto_credito());
        intent.putExtra("fine_value", data.getMonto_multa());
        intent.putExtra("net_amount", data.getMonto_neto());
        intent.putExtra("outstanding balance", data.getSaldoPendiente());
        // onActivityResult does not check this request code. It looks only at the result code.
        startActivityForResult(intent, 2113);
    }

    private void selectDate() {
        try {
            // The picker's month is zero-based like Calendar's, so the same mes + 1 conversion
            // builds fecha.
            datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                anno = year;
                mes = month;
                dia = dayOfMonth;
                fecha = anno + "-" + (mes + 1) + "-" + dia;
                tvCalender.setText(Constant.MES[mes] + " " + dia + " del " + anno);
                loadJson();
            }, anno, mes, dia);
            datePickerDialog.show();
        } catch (Exception e) {
            // A failure to open the picker is only logged, and the current date stays selected.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Closes an open picker when the activity stops, so its window is not left attached.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_calender supplies the itemCalender entry handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_calender, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow behaves the same as the Back button.
            onBackPressed();
            return true;
        } else if (id == R.id.itemCalender) {
            selectDate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MultasEditarActivity devuelve 1 tras editar
        if (resultCode == 1) {
            // Any result code 1 triggers a reload, whatever the request code, and the reload
            // fetches the same fecha again.
            loadJson();
        }
    }
}
