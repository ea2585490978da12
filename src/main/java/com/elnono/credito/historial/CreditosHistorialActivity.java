/*
 * Shows the credits recorded on one chosen day, with the sum of their montos. loadData picks the
 * day from the launching intent's "date" extra, or today if that extra is empty, and then loadJson
 * asks the API for that day's credits using the stored token. The fields anno, mes, dia and fecha
 * hold the current day and are shared by loadData, selectDate and loadJson, so any change to the
 * day must update fecha before loadJson runs. Pull to refresh and the date picker both call
 * loadJson again, and each request is covered by a progress dialog that is dismissed on success or
 * turned into a message.
 */
package com.elnono.credito.historial;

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
import com.elnono.models.ArrayCreditDay;
import com.elnono.models.CreditDay;
import com.elnono.system.AdapterControl;
import com.elnono.system.Constant;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditosHistorialActivity extends AppCompatActivity {
    /**
     * mes is zero-based like Calendar.MONTH, so it indexes Constant.MES directly and is raised by
     * one whenever fecha is built.
     */
    private int anno, mes, dia;
    private ArrayList<CreditDay> arrayList;
    /**
     * Reset to zero before each sum so totals from earlier loads do not carry over.
     */
    private double montoAbonos;
    private RecyclerView recyclerView;
    private String token;
    private SweetAlertDialog dialog;
    private TextView tvCalender, tvMonto;
    private SwipeRefreshLayout refreshLayout;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private String fecha;
    private AdapterCreditoHistorial adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views inflated afterwards use it.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditos_historial);
        setTitle("Historial de créditos");
        loadControls();
    }

    private void loadControls() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        refreshLayout = findViewById(R.id.srCreditosHistorial);
        refreshLayout.setOnRefreshListener(this::loadJson);
        tvMonto = findViewById(R.id.tvCreHisFechaMontoAbonos);
        calendar = Calendar.getInstance();
        recyclerView = findViewById(R.id.rvCreditoFecha);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // AdapterControl stays in place until a successful response with credits swaps in a real
        // adapter.
        recyclerView.setAdapter(new AdapterControl());
        tvCalender = findViewById(R.id.textViewCreditoCalender);
        loadData();
    }

    private void loadData() {
        token = Token.getTokenCollector(this);
        dia = calendar.get(Calendar.DAY_OF_MONTH);
        mes = calendar.get(Calendar.MONTH);
        anno = calendar.get(Calendar.YEAR);

        // An empty extra means today, and fecha is built without zero padding, so month index 2
        // and day 5 give "yyyy-3-5".
        if (getIntent().getStringExtra("date").isEmpty()) {
            fecha = anno + "-" + (mes + 1) + "-" + dia;
        } else {
            fecha = getIntent().getStringExtra("date");
            try {
                // A given date is parsed as yyyy-MM-dd and split back into the three fields, so
                // the heading and the picker start on it, with the month reduced by one to stay
                // zero-based. If parsing fails, the fields keep today's values while fecha keeps
                // the raw extra.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(fecha);
                anno = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
                mes = Integer.parseInt(new SimpleDateFormat("MM").format(date)) - 1;
                dia = Integer.parseInt(new SimpleDateFormat("dd").format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        tvCalender.setText(Constant.MES[mes] + " " + dia + " del " + anno);
        loadJson();
    }

    private void loadJson() {
        try {
            // The swipe spinner is stopped at once because the progress dialog shows the loading
            // state instead.
            refreshLayout.setRefreshing(false);
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();
            Call<ArrayCreditDay> call = ApiAdapter.getApiService().CREDITO_HISTORIAL(token, fecha);
            call.enqueue(new Callback<ArrayCreditDay>() {
                @Override
                public void onResponse(@NonNull Call<ArrayCreditDay> call, @NonNull Response<ArrayCreditDay> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                // A new list and a new adapter are made on each successful load,
                                // replacing whatever the RecyclerView showed before.
                                arrayList = new ArrayList<>(response.body().getCredits());
                                if (arrayList.size() > 0) {
                                    montoAbonos = 0.00;
                                    NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
                                    adapter = new AdapterCreditoHistorial(arrayList);
                                    recyclerView.setAdapter(adapter);
                                    // Each monto is parsed and added, so montos "1000" and "250.5"
                                    // give a total of 1250.5, which is then shown in the locale
                                    // format.
                                    for (CreditDay creditDay : arrayList) {
                                        montoAbonos += Double.parseDouble(creditDay.getMonto());
                                    }
                                    tvMonto.setText(formatter.format(montoAbonos));
                                } else {
                                    // For a day with no credits, the list goes back to
                                    // AdapterControl, the total shows "0" and a short toast
                                    // appears.
                                    recyclerView.setAdapter(new AdapterControl());
                                    tvMonto.setText("0");
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // When the server reports a false status, the progress dialog is
                                // not dismissed. It becomes a message showing the server's text,
                                // which the user closes with the confirm button.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    } else {
                        // A 401 answer means the session expired. Confirming clears this task's
                        // activities with finishAffinity and then starts MainActivity.
                        if (response.code() == 401) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                                alertDialog.dismiss();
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
                    // A network failure reuses the same progress dialog to show the connection
                    // error.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            // This catches exceptions thrown while building or enqueueing the request, not ones
            // thrown later in the callbacks.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    private void selectDate() {
        try {
            // The picker callback updates all four date fields in the same format as loadData,
            // refreshes the heading and reloads the list.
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
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // The picker is dismissed when the activity stops, so it does not stay open while the
        // activity is off screen.
        if (datePickerDialog != null) datePickerDialog.dismiss();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calender, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's up arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.itemCalender) {
            selectDate();
        }
        return super.onOptionsItemSelected(item);
    }
}
