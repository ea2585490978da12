/*
 * Shows the expenses recorded for one day and lets the user pick another day or open an entry for
 * editing. The day comes from the launching intent's "date" extra when it is non-empty, otherwise
 * from today; dia, mes and anno hold the picked day, and fecha holds the matching string sent to
 * the server. loadJson fetches that day's list and rebuilds the RecyclerView and the total; the
 * date picker, pull-to-refresh and a successful return from the edit screen all re-run it with the
 * current fecha.
 */
package com.elnono.gastos.historial;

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
import com.elnono.gastos.actual.editar.ActivityGastoEditar;
import com.elnono.models.ArrayExpense;
import com.elnono.models.Expense;
import com.elnono.system.AdapterControl;
import com.elnono.system.Constant;
import com.elnono.system.SessionManager;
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

public class ActivityGastoHistorial extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView tvCalender, tvGasto;
    /**
     * mes is zero-based like Calendar.MONTH, so it indexes Constant.MES directly and is shifted by
     * one only when building fecha.
     */
    private int dia, mes, anno;
    private DatePickerDialog datePickerDialog;
    private Calendar calendar;
    private String fecha;
    private ArrayList<Expense> arrayList;
    private AdapterGastoHistorial adapter;
    private SweetAlertDialog dialog;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Running total of the shown expenses, reset to zero before each sum so reloads do not
     * accumulate.
     */
    private double montoGasto;
    /**
     * Read once at startup from the session; passed to every adapter built later.
     */
    private boolean statusEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gastos_historial);
        setTitle("Historial de gastos");
        loadControls();
    }

    private void loadControls() {

        // Must be read before loadData, because loadJson builds the adapter with this flag.
        statusEdit = new SessionManager(this).getEditAdminStatus();

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        refreshLayout = findViewById(R.id.srGastoHistorial);
        // Swipe-to-refresh repeats the request for the current fecha without touching the picked
        // day.
        refreshLayout.setOnRefreshListener(this::loadJson);

        tvGasto = findViewById(R.id.tvGastoHisFechaMonto);
        calendar = Calendar.getInstance();
        tvCalender = findViewById(R.id.textViewGastosCalender);

        recyclerView = findViewById(R.id.rvGastoHistorial);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //Control de datos para cuando la llamada HTTP, no retorna datos validos (Null...).
        recyclerView.setAdapter(new AdapterControl());

        loadData();
    }

    private void loadData() {

        // Today's values act as the default and are kept if the intent date fails to parse.
        dia = calendar.get(Calendar.DAY_OF_MONTH);
        mes = calendar.get(Calendar.MONTH);
        anno = calendar.get(Calendar.YEAR);

        if (getIntent().getStringExtra("date").isEmpty()) {
            // Month and day are not zero-padded: with mes 2 and dia 5 the string ends in "-3-5".
            fecha = anno + "-" + (mes + 1) + "-" + dia;
        } else {
            fecha = getIntent().getStringExtra("date");

            Date date;
            try {
                // The extra is read as yyyy-MM-dd; on ParseException fecha keeps the raw extra
                // while dia, mes and anno keep today's values.
                date = new SimpleDateFormat("yyyy-MM-dd").parse(fecha);
                anno = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
                // Subtracting one turns the 1-12 month from the string into the 0-11 index used by
                // Calendar and Constant.MES.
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

            // Stops the pull-to-refresh spinner; the progress dialog below shows loading instead.
            refreshLayout.setRefreshing(false);

            // A new dialog is created on every call; the callbacks change this same dialog into a
            // message instead of opening a second one.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();

            ApiAdapter.getApiService().GASTO_HISTORIAL_FECHA(Token.getTokenCollector(this), fecha).enqueue(new Callback<ArrayExpense>() {
                @Override
                public void onResponse(@NonNull Call<ArrayExpense> call, @NonNull Response<ArrayExpense> response) {

                    if (response.isSuccessful()) {

                        if (response.body() != null) {

                            if (response.body().isStatus()) {
                                dialog.dismiss();

                                // Copies the server list into a new ArrayList that the adapter and
                                // the click handler both index by position.
                                arrayList = new ArrayList<>(response.body().getExpenses());

                                if (arrayList.size() > 0) {

                                    final NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

                                    adapter = new AdapterGastoHistorial(arrayList, (view, position) -> {
                                        Intent intent = new Intent(getApplicationContext(), ActivityGastoEditar.class);
                                        intent.putExtra("SPEND_ID", arrayList.get(position).getIdGasto());
                                        intent.putExtra("SPEND_AMOUNT", arrayList.get(position).getMonto());
                                        intent.putExtra("SPEND_CONCEPT", arrayList.get(position).getConcepto());
                                        // Sends the chosen expense's id, amount and concept to the
                                        // edit screen; onActivityResult reloads when it returns
                                        // RESULT_OK.
                                        startActivityForResult(intent, 2113);
                                    }, statusEdit);

                                    recyclerView.setAdapter(adapter);

                                    montoGasto = 0;
                                    for (Expense expense : arrayList) {
                                        // Each amount arrives as a string and is parsed as a
                                        // double; for amounts "10.5" and "4.5" the total becomes
                                        // 15.0.
                                        montoGasto = montoGasto + Double.parseDouble(expense.getMonto());
                                    }
                                    // Formatted with the device locale, so grouping and decimal
                                    // separators follow the user's settings.
                                    tvGasto.setText(numberFormat.format(montoGasto));

                                } else {
                                    // An empty day swaps back to the placeholder adapter so rows
                                    // from a previously viewed day disappear.
                                    recyclerView.setAdapter(new AdapterControl());
                                    tvGasto.setText("0");
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // The server replied but flagged failure; the progress dialog
                                // becomes a plain message with the server's text.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }

                    } else {
                        // HTTP 401 means the token was rejected; confirming closes every activity
                        // in the task and starts MainActivity.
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
                public void onFailure(@NonNull Call<ArrayExpense> call, @NonNull Throwable throwable) {
                    // Network or conversion failure reaches here instead of onResponse and gets
                    // the generic connection error.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueuing the request, showing the
            // exception's message in the dialog.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    private void selectDate() {
        try {
            // The picker opens on the currently shown day; choosing a date updates all three
            // fields and fecha before reloading.
            datePickerDialog = new DatePickerDialog(ActivityGastoHistorial.this, (view, year, month, dayOfMonth) -> {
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
        // Dismissed when the activity stops so the picker does not outlive the visible screen.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calender, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            //onBackPressed:
            case android.R.id.home:
                onBackPressed();
                break;
            // Last case, so no break is needed; both cases fall through to the superclass call.
            case R.id.itemCalender:
                selectDate();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the list, whatever the request code, so the shown amounts and
        // total reflect the edit.
        if (resultCode == RESULT_OK) {
            loadJson();
        }
    }
}
