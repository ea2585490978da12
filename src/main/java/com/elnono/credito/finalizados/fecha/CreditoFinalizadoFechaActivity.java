/*
 * Shows the finished credits for one day and lets the user pick another day from the toolbar
 * calendar. loadData sets anno, mes and dia either from today or from the "date" extra, builds
 * fecha and the label, then calls loadJson. loadJson sends the token and fecha to the API, then
 * either fills an AdapterCreditoFinalizadoFecha or shows a message in the progress dialog.
 * selectDate, pull-to-refresh and loadData all end in loadJson with the current fecha. mes stays
 * zero-based, as Calendar and DatePickerDialog use it, and gets one added only when fecha is
 * built.
 */
package com.elnono.credito.finalizados.fecha;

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
import com.elnono.models.ArrayCreditFinal;
import com.elnono.models.CreditFinal;
import com.elnono.system.AdapterControl;
import com.elnono.system.Constant;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditoFinalizadoFechaActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AdapterCreditoFinalizadoFecha adapter;
    private TextView tvCalender;
    private SwipeRefreshLayout refreshLayout;
    private SweetAlertDialog dialog;
    private ArrayList<CreditFinal> arrayList;
    /**
     * Taken in loadControls; loadData reads today's day, month and year from it.
     */
    private Calendar calendar;
    private String fecha, token;
    /**
     * Shared by loadData, the label and the picker's starting selection; selectDate overwrites all
     * three with the day picked.
     */
    private int anno, mes, dia;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credito_finalizado_fecha);
        setTitle("Creditos finalizados");
        loadControls();
    }

    private void loadControls() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        refreshLayout = findViewById(R.id.srCreditosHistorialFecha);
        refreshLayout.setOnRefreshListener(this::loadJson);
        calendar = Calendar.getInstance();
        recyclerView = findViewById(R.id.rvCreditoFecha);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdapterControl());
        tvCalender = findViewById(R.id.textViewCreditoCalender);
        loadData();
    }

    private void loadData() {
        token = Token.getTokenCollector(this);
        dia = calendar.get(Calendar.DAY_OF_MONTH);
        mes = calendar.get(Calendar.MONTH);
        anno = calendar.get(Calendar.YEAR);
        // An empty "date" extra means today. The parts are joined without zero padding, so month
        // index 2 and day 5 give a fecha ending in "-3-5".
        if (getIntent().getStringExtra("date").isEmpty()) {
            fecha = anno + "-" + (mes + 1) + "-" + dia;
        } else {
            fecha = getIntent().getStringExtra("date");
            // extraer y dividir la fecha

            try {
                // The extra is parsed as yyyy-MM-dd. Each part is then formatted back from the
                // Date and read as an int, with the month shifted to zero-based. For example, a
                // value ending "-07-09" gives mes 6 and dia 9.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = simpleDateFormat.parse(fecha);
                SimpleDateFormat format = new SimpleDateFormat("yyyy");
                anno = Integer.parseInt(format.format(date));

                format = new SimpleDateFormat("MM");
                mes = Integer.parseInt(format.format(date)) - 1;

                format = new SimpleDateFormat("dd");
                dia = Integer.parseInt(format.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Constant.MES is indexed with the zero-based mes; the label joins month name, day, "del"
        // and year.
        tvCalender.setText(Constant.MES[mes] + " " + dia + " del " + anno);
        loadJson();
    }

    private void loadJson() {
        try {
            // Stops the swipe spinner because the progress dialog takes over as the loading
            // indicator.
            refreshLayout.setRefreshing(false);
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();
            // fecha is sent exactly as built: unpadded when it comes from today or the picker, and
            // in the extra's own form otherwise.
            Call<ArrayCreditFinal> call = ApiAdapter.getApiService().CREDITO_FINALIZADOS_FECHA(token, fecha);
            call.enqueue(new Callback<ArrayCreditFinal>() {
                @Override
                public void onResponse(@NonNull Call<ArrayCreditFinal> call, @NonNull Response<ArrayCreditFinal> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A false status shows the server's message by changing the progress
                            // dialog into a normal alert.
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                arrayList = new ArrayList<>(response.body().getCreditsFinal());
                                // An empty result swaps AdapterControl back in, which removes the
                                // previous day's rows, and shows a short toast.
                                if (arrayList.size() > 0) {
                                    adapter = new AdapterCreditoFinalizadoFecha(arrayList);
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
                    // On a transport failure, confirming the error dialog closes this screen.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        finish();
                    });
                }
            });
        } catch (Exception e) {
            // Shows the message of any exception thrown while setting up or enqueuing the request.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    //    calendar
    private void selectDate() {
        try {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (datePicker, anno, mes, dia) -> {
                        this.anno = anno;
                        this.mes = mes;
                        this.dia = dia;
                        fecha = anno + "-" + (mes + 1) + "-" + dia;
                        tvCalender.setText(Constant.MES[this.mes] + " " + this.dia + " del " + this.anno);
                        loadJson();
                    }, anno, mes, dia);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_calender supplies the itemCalender entry that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_calender, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The calendar item opens the picker and home runs back navigation; in both cases the
        // method then falls through to super.
        if (itemId == R.id.itemCalender) {
            selectDate();
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
