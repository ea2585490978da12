/*
 * Shows one collector's reconciliation totals for a chosen day, fetched from the API. onCreate
 * sets the theme and layout, then loadControls finds the views, wires the cards and calls
 * loadData, which takes today's date into dia, mes, anno and fecha and calls loadJson. loadJson
 * sends the collector token with fecha. On success setData fills the screen from the first
 * Collector and caches the formatted day amounts that dialogTotalDia later shows. Choosing a date
 * from the calendar menu item rewrites the same date fields and reloads, and swipe-to-refresh
 * reloads the current fecha.
 */
package com.elnono.cuadre_recaudador.historico;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.abono_historial.fecha.ActivityAboHisFecha;
import com.elnono.api.ApiAdapter;
import com.elnono.credito.finalizados.fecha.CreditoFinalizadoFechaActivity;
import com.elnono.credito.historial.CreditosHistorialActivity;
import com.elnono.gastos.historial.ActivityGastoHistorial;
import com.elnono.models.ArrayCollector;
import com.elnono.models.Collector;
import com.elnono.system.Constant;
import com.elnono.system.SessionManager;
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

public class ActivityCuadreFecha extends AppCompatActivity {
    private DatePickerDialog datePickerDialog;
    private Calendar calendar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layoutEfectivo;
    /**
     * Selected day, month and year; mes is zero-based as Calendar returns it, and the three seed
     * the date picker so it opens on the last chosen day.
     */
    private int dia, mes, anno;
    /**
     * Date text sent to the API and passed as the "date" extra, built as year-month-day with a
     * one-based month and no zero padding.
     */
    private String fecha;
    private TextView tvNombreRuta, tvCobro, tvMontoAbonos, tvGastos, tvEntradaEfectivo, tvMontoCreditos,
            tvTotalParcial, tvCuadreCreditosFinalizados,
            tvGastosRegistrados, tvAbonoDia, tvCalender, tvCreditosActivos,
            tvCreditosRealizados, tvCajaAnterior, tvTotalHoy;
    /**
     * Copy of the collectors from the last successful response; only element 0 is ever read.
     */
    private ArrayList<Collector> arrayList;
    /**
     * Shared by the progress dialog from loadJson and the total-day dialog, so each call replaces
     * the previous reference.
     */
    private SweetAlertDialog dialog;
    private NumberFormat nf;
    /**
     * Formatted day amounts written by setData and read by dialogTotalDia; montoEntradaDia keeps
     * the raw server text so it can be compared with "0".
     */
    private String abonoDia = "", creditoDia = "", gastosDia = "", montoEntradaDia = "", totalDia = "", entradaDia = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before setContentView so the layout inflates with the collector theme.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuadre_recaudador_history);
        setTitle("Historial cuadre");
        loadControls();
    }

    private void loadControls() {
        refreshLayout = findViewById(R.id.srCuadreRecaudador);
        // A swipe reloads the same fecha; loadJson turns the spinner off at once and shows its own
        // progress dialog instead.
        refreshLayout.setOnRefreshListener(this::loadJson);
        // Formatter for the device's default locale, used for every amount shown.
        nf = NumberFormat.getInstance(Locale.getDefault());
        calendar = Calendar.getInstance();
        LinearLayout layout = findViewById(R.id.linearLayoutCaja);
        tvNombreRuta = findViewById(R.id.textViewNombreRuta);
        tvCobro = findViewById(R.id.tvCobroRuta);
        tvMontoAbonos = findViewById(R.id.tvCuadreAbono);
        tvGastos = findViewById(R.id.tvCuadreGasto);
        tvEntradaEfectivo = findViewById(R.id.tvCuadreEntradaEfectivo);
        tvMontoCreditos = findViewById(R.id.tvCuadreMontoCreditos);
        tvTotalParcial = findViewById(R.id.tvCuadreTotalParcial);
        tvCuadreCreditosFinalizados = findViewById(R.id.tvCuadreCreditosFinalizados);
        tvGastosRegistrados = findViewById(R.id.tvCuadreGastosRegistrados);
        tvAbonoDia = findViewById(R.id.textViewAbonosDia);
        layoutEfectivo = findViewById(R.id.layoutEfectivo);
        tvCreditosActivos = findViewById(R.id.tvCuadreCreditosCobrar);
        tvCreditosRealizados = findViewById(R.id.tvCuadreCreditosRealizados);
        tvCajaAnterior = findViewById(R.id.tvCuadreCajaAnterior);
        tvTotalHoy = findViewById(R.id.tvCuadreTotalHoy);
        tvCalender = findViewById(R.id.textViewCuadreCalender);
        SessionManager session = new SessionManager(this);
        String permissionCollector = session.getPermissionCollector();

        // The cash layout is hidden only when admin edit status is off and the collector
        // permission is exactly "0"; if either condition fails it stays visible.
        if (!session.getEditAdminStatus() && permissionCollector.equals("0")) {
            layout.setVisibility(View.GONE);
        }
        // Each card reads fecha when it is tapped, so the opened history screen gets the date
        // chosen most recently, not the one at setup.
        findViewById(R.id.cardViewAbonos).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), ActivityAboHisFecha.class);
            intent.putExtra("date", fecha);
            startActivity(intent);
        });
        findViewById(R.id.cardViewCreditos).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), CreditosHistorialActivity.class);
            intent.putExtra("date", fecha);
            startActivity(intent);
        });
        findViewById(R.id.cardViewGastos).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), ActivityGastoHistorial.class);
            intent.putExtra("date", fecha);
            startActivity(intent);
        });
        findViewById(R.id.cardViewFinalizados).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), CreditoFinalizadoFechaActivity.class);
            intent.putExtra("date", fecha);
            startActivity(intent);
        });
        // Shows the cached day amounts without a new request.
        findViewById(R.id.cardViewTotalDia).setOnClickListener(view -> dialogTotalDia());

        // Runs last because loadData writes to tvCalender and starts the request whose results go
        // into the views found above.
        loadData();
    }

    private void dialogTotalDia() {
        // Inflated fresh on every tap, so the dialog always shows the current cached values.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_total_dia, null);
        dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        TextView tvDiaAbono, tvDiaEfectivo, tvDiaCreditos, tvDiaGastos, tvDiaTotal;
        tvDiaAbono = dialogView.findViewById(R.id.textViewDiaAbono);
        tvDiaEfectivo = dialogView.findViewById(R.id.textViewDiaEfectivo);
        tvDiaCreditos = dialogView.findViewById(R.id.textViewDiaCreditos);
        tvDiaGastos = dialogView.findViewById(R.id.textViewDiaGastos);
        tvDiaTotal = dialogView.findViewById(R.id.textViewDiaTotal);
        LinearLayout linearLayout = dialogView.findViewById(R.id.linearLayoutEfectivo);
        // The day values are assigned in setData; until a load has run they are empty. The cash row
        // is hidden only for the exact text "0".
        if (montoEntradaDia.equals("0")) {
            linearLayout.setVisibility(View.GONE);
        }

        tvDiaAbono.setText(abonoDia);
        tvDiaEfectivo.setText(entradaDia);
        tvDiaCreditos.setText(creditoDia);
        tvDiaGastos.setText(gastosDia);
        tvDiaTotal.setText(totalDia);

        dialog.setCustomView(dialogView);
        dialog.setConfirmText(getString(R.string.btn_aceptar));
        dialog.show();
    }

    private void onClick() {
        tvMontoAbonos.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), ActivityAboHisFecha.class);
            intent.putExtra("date", fecha);
            startActivity(intent);
        });
        tvMontoCreditos.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), CreditosHistorialActivity.class);
            intent.putExtra("date", fecha);
            startActivity(intent);
        });
        tvGastos.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), ActivityGastoHistorial.class);
            intent.putExtra("date", fecha);
            startActivity(intent);
        });
    }

    private void loadData() {
        // Throws NullPointerException if the theme gives no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The calendar was created in loadControls, so the first load is for the current day.
        dia = calendar.get(Calendar.DAY_OF_MONTH);
        mes = calendar.get(Calendar.MONTH);
        anno = calendar.get(Calendar.YEAR);
        // For example, month index 2 and day 7 end the text as "-3-7", with one added to the
        // zero-based month.
        fecha = anno + "-" + (mes + 1) + "-" + dia;
        // Constant.MES is indexed by the zero-based month, giving a label of month name, day,
        // "del" and year.
        tvCalender.setText(Constant.MES[mes] + " " + dia + " del " + anno);
        loadJson();
    }

    private void selectDate() {
        try {
            // The picker reports a zero-based month, so fecha adds one while mes keeps the raw
            // index for Constant.MES.
            datePickerDialog = new DatePickerDialog(ActivityCuadreFecha.this, (view, year, month, dayOfMonth) -> {
                anno = year;
                mes = month;
                dia = dayOfMonth;
                fecha = year + "-" + (month + 1) + "-" + dayOfMonth;
                tvCalender.setText(Constant.MES[mes] + " " + dia + " del " + anno);
                loadJson();
            }, anno, mes, dia);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request asynchronously; Retrofit delivers the callback on the Android main thread,
     * so the handlers can update views and the shared dialog directly.
     */
    private void loadJson() {
        try {
            refreshLayout.setRefreshing(false);
            dialog = new SweetAlertDialog(ActivityCuadreFecha.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText("Consultando...");
            dialog.show();
            ApiAdapter.getApiService().CUADRE_FECHA(Token.getTokenCollector(ActivityCuadreFecha.this), fecha).enqueue(new Callback<ArrayCollector>() {
                @Override
                public void onResponse(@NonNull Call<ArrayCollector> call, @NonNull Response<ArrayCollector> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A response can succeed over HTTP yet carry status false; then the
                            // server's message replaces the progress text.
                            if (response.body().isStatus()) {
                                dialog.dismiss();

                                // The new list replaces the previous day's data before anything is
                                // read from it.
                                arrayList = new ArrayList<>(response.body().getCollectors());

                                if (arrayList.size() > 0) {
                                    tvNombreRuta.setText(arrayList.get(0).getNombreRuta());
                                    setData();
                                } else {
                                    // With no collector for the date, every figure on screen is
                                    // set to "0" and a toast reports that there is no data.
                                    tvGastosRegistrados.setText("0");
                                    tvCobro.setText("0");
                                    tvMontoAbonos.setText("0");
                                    tvMontoCreditos.setText("0");
                                    tvGastos.setText("0");
                                    tvEntradaEfectivo.setText("0");
                                    tvTotalParcial.setText("0");

                                    tvCreditosActivos.setText("0");
                                    tvCreditosRealizados.setText("0");
                                    tvCajaAnterior.setText("0");
                                    tvTotalHoy.setText("0");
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
                            // finishAffinity closes this activity and those below it in the task,
                            // so back cannot return to the screens of the expired session.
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
                public void onFailure(@NonNull Call<ArrayCollector> call, @NonNull Throwable t) {
                    // Network or parsing failures land here with the same message as a non-401
                    // HTTP error.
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

    /**
     * Reads every figure from the first collector, so its getters must return numeric text where
     * the value is parsed.
     */
    private void setData() {
        montoEntradaDia = arrayList.get(0).getMontoEfectivo();
        // The cash row shows only when there is cash, and hides again for a day without it.
        layoutEfectivo.setVisibility(montoEntradaDia.equals("0") ? View.GONE : View.VISIBLE);
        // Amounts arrive as text and are parsed as double, then grouped by the default locale. For
        // example, "1234.5" shows as "1,234.5" under an English locale. Text that is not numeric
        // throws NumberFormatException.
        abonoDia = nf.format(Double.parseDouble(arrayList.get(0).getMontoAbonos()));
        creditoDia = nf.format(Double.parseDouble(arrayList.get(0).getMontoCreditos()));
        gastosDia = nf.format(Double.parseDouble(arrayList.get(0).getMontoGastos()));
        entradaDia = nf.format(Double.parseDouble(montoEntradaDia));
        totalDia = nf.format(Double.parseDouble(arrayList.get(0).getTotalDia()));

        // Counts such as finished credits, expenses and active credits are shown as the raw server
        // text without locale formatting.
        tvCuadreCreditosFinalizados.setText(arrayList.get(0).getCreditosFinalizados());
        tvAbonoDia.setText(arrayList.get(0).getAbonosDia());
        // Route collection, previous cash and today's total are formatted for display only and are
        // not cached for the total-day dialog.
        tvCobro.setText(nf.format(Double.parseDouble(arrayList.get(0).getCobroRuta())));
        tvMontoAbonos.setText(abonoDia);
        tvMontoCreditos.setText(creditoDia);
        tvGastos.setText(gastosDia);
        tvEntradaEfectivo.setText(entradaDia);
        tvTotalParcial.setText(totalDia);

        tvGastosRegistrados.setText(arrayList.get(0).getCantidadGastos());
        tvCreditosActivos.setText(arrayList.get(0).getCreditosActivos());
        tvCreditosRealizados.setText(arrayList.get(0).getCreditosRealizados());
        tvCajaAnterior.setText(nf.format(Double.parseDouble(arrayList.get(0).getAnteriorCaja())));
        tvTotalHoy.setText(nf.format(Double.parseDouble(arrayList.get(0).getTotalHoy())));
    }

    @Override
    protected void onStop() {
        // Dismisses an open picker when the activity stops.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_calender supplies itemCalender, which opens the date picker.
        getMenuInflater().inflate(R.menu.menu_calender, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The calendar item opens the picker and home goes back; either way the item still passes
        // to the superclass, whose result is returned.
        switch (id) {
            case R.id.itemCalender:
                selectDate();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
