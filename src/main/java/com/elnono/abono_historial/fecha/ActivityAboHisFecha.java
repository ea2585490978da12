/*
 * Lists the payments recorded on one day and shows their summed amount. The day comes from the
 * "date" intent extra, or is today when the extra is empty. The date is held both as the string
 * fecha sent to the API and as dia/mes/anno for the picker and title, and loadData and selectDate
 * keep the two in step. loadJson requests the payment history for fecha with the session token,
 * then fills the RecyclerView with AdapterHisAboFecha. Pull to refresh reloads the same day, and
 * the calendar menu item changes the day and reloads. A row's print button opens
 * PrintPaymentActivity for that payment.
 */
package com.elnono.abono_historial.fecha;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ArrayPaymentHistory;
import com.elnono.models.PaymentHistory;
import com.elnono.print.PrintPaymentActivity;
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

public class ActivityAboHisFecha extends AppCompatActivity {

    private TextView tvCalender, tvMontoAbonos;
    private SweetAlertDialog dialog;
    private AdapterHisAboFecha adapter;
    private ArrayList<PaymentHistory> arrayList;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private String fecha;//fecha formulada yyyy-MM-dd
    /**
     * Picker fields kept in step with fecha. mes is zero-based (0 to 11), so it seeds
     * DatePickerDialog and indexes Constant.MES directly.
     */
    private int dia, mes, anno;

    /**
     * Sum of the abonado values of the last non-empty load. It is reset to zero before each
     * summation so reloads do not accumulate.
     */
    private double montoAbonos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views use it.
        setTheme(new Theme(this).getThemeCollector());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abo_his_fecha);
        setTitle("Historial de abonos");//toolbar

        loadControls();
    }

    private void loadControls() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // refresh layout
        refreshLayout = findViewById(R.id.srAbonoHistorialFecha);
        // A swipe reloads with the current fecha and does not change the date.
        refreshLayout.setOnRefreshListener(this::loadJson);
        //textview
        tvMontoAbonos = findViewById(R.id.tvAboHisFechaMontoAbonos);
        calendar = Calendar.getInstance();

        //recycler view
        recyclerView = findViewById(R.id.rvAboHistorial);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // An AdapterControl is set up front, so the RecyclerView has an adapter before the first
        // response arrives.
        recyclerView.setAdapter(new AdapterControl());

        tvCalender = findViewById(R.id.textViewCalender);

        // Runs last because loadData needs calendar and tvCalender to be assigned.
        loadData();
    }

    private void loadData() {
        //obteniendo fecha de hoy
        dia = calendar.get(Calendar.DAY_OF_MONTH);
        mes = calendar.get(Calendar.MONTH);//se inicia en 0 hasta el 11
        anno = calendar.get(Calendar.YEAR);
        if (getIntent().getStringExtra("date").isEmpty()) {
            // Today's date is built without zero padding. For example, month index 2 and day 5
            // give "<year>-3-5".
            fecha = anno + "-" + (mes + 1) + "-" + dia;
        } else {
            // The extra is expected as yyyy-MM-dd and is parsed only to set the picker fields. On
            // a ParseException, fecha keeps the raw extra while dia/mes/anno stay at today's
            // values.
            fecha = getIntent().getStringExtra("date");
            //fecha es = 2020-11-26 ->YYYY-MM-dd
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = inputFormat.parse(fecha);
                anno = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
                mes = Integer.parseInt(new SimpleDateFormat("MM").format(date)) - 1; // es necesario restar 1 para que el mes coincida en el picker
                dia = Integer.parseInt(new SimpleDateFormat("dd").format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Title text uses the month name from Constant.MES at index mes, then the day and the
        // year.
        tvCalender.setText(Constant.MES[mes] + " " + dia + " del " + anno);
        //cargamos datos
        loadJson();
    }

    private void loadJson() {
        try {
            // Stops the swipe spinner at once, because progress is shown by the SweetAlertDialog
            // instead.
            refreshLayout.setRefreshing(false);
            // progressbar
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();

            // Retrofit runs the request asynchronously and delivers these callbacks on the Android
            // main thread, so they can touch views directly.
            ApiAdapter.getApiService().ABONO_HISTORICO_FECHA(Token.getTokenCollector(ActivityAboHisFecha.this), fecha)
                    .enqueue(new Callback<ArrayPaymentHistory>() {
                        @Override
                        public void onResponse(Call<ArrayPaymentHistory> call, Response<ArrayPaymentHistory> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    // When the server reports success, the progress dialog is
                                    // dismissed. When it reports a false status, the same dialog
                                    // turns into a message box showing the server's message.
                                    if (response.body().isStatus()) {
                                        dialog.dismiss();
                                        // Copied into a fresh list, which both the new adapter and
                                        // the click lambda read. A tapped position therefore maps
                                        // to the same entry that was bound.
                                        arrayList = new ArrayList<>(response.body().getPaymentHistories());
                                        if (arrayList.size() > 0) {
                                            try {

                                                NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                                                //adapter asignacion con setAdapter - define la acción de la vista
                                                adapter = new AdapterHisAboFecha(arrayList, (v, position) -> printClass(arrayList.get(position).getIdAbono()));
                                                recyclerView.setAdapter(adapter);

                                                // limpiamos el monto de los abonos
                                                montoAbonos = 0;
                                                // recorremos la lista
                                                for (PaymentHistory data : arrayList) {
                                                    // For example, abonado values "150.5" and "49.5" sum
                                                    // to 200.0, shown by format in the default locale. A
                                                    // non-numeric value throws here and is caught below.
                                                    // The new adapter is already set, but the total text
                                                    // keeps its old value.
                                                    montoAbonos += Double.parseDouble(data.getAbonado());
                                                }
                                                // asignamos el monto
                                                tvMontoAbonos.setText(format.format(montoAbonos));

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            recyclerView.setAdapter(new AdapterControl());// para dejar limpia la lista
                                            // With no payments, the list is replaced and the total
                                            // shows "0" before the toast.
                                            tvMontoAbonos.setText("0");
                                            Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setContentText(response.body().getMessage());
                                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                                    }
                                }
                            } else if (response.code() == 401) {
                                // HTTP 401 means the session expired. Confirming clears the task's
                                // activities with finishAffinity and starts MainActivity.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.expired_session));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finishAffinity();
                                    startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                });
                            } else {
                                // Any other non-success HTTP code shows the generic connection
                                // error in place of the progress dialog.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }

                        }

                        @Override
                        public void onFailure(Call<ArrayPaymentHistory> call, Throwable t) {
                            // A network or parsing failure reuses the same connection error
                            // message.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    });
        } catch (Exception e) {
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    private void printClass(String idPago){
        // The payment id travels under the "PAYMENT_ID" key.
        Intent intent = new Intent(getApplicationContext(), PrintPaymentActivity.class);
        intent.putExtra("PAYMENT_ID", idPago);
        startActivity(intent);
    }

    private void selectDate() {
        try {
            // The picker opens on the currently shown day. Its month argument is zero-based, so
            // fecha adds 1 while mes and the title index keep the raw value.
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
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing picker keeps it from outliving the activity's window.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
    }

    // método de opciones del menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calender, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and the calendar item opens the date picker. In every case the result
        // of the superclass handler is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.itemCalender:
                selectDate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
