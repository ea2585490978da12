/*
 * Shows a collector's daily cash balance. On creation it binds the summary views, fetches one
 * summary from the API with the collector token, and writes the first returned record into those
 * views. Each summary card opens a detail screen with a shared request code, and a RESULT_OK from
 * any of them, or a swipe-to-refresh, repeats the fetch. setData also stores formatted amounts in
 * string fields that the day-total popup reads later, so the popup shows empty text until a fetch
 * has succeeded. A single dialog field is reused for the progress indicator, the error messages
 * and that popup.
 */
package com.elnono.cuadre_recaudador.actual;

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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.abono.listar.ActivityAbonoListar;
import com.elnono.abono.registro_dia.ActivityAbonoDia;
import com.elnono.api.ApiAdapter;
import com.elnono.credito.finalizados.CreditosFinalizadosActivity;
import com.elnono.credito.listar_creditos.ActivityCreditoDia;
import com.elnono.cuadre_recaudador.historico.ActivityCuadreFecha;
import com.elnono.gastos.actual.listar.ActivityGastoListar;
import com.elnono.models.ArrayCollector;
import com.elnono.models.Collector;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCuadreRecaudador extends AppCompatActivity {

    // Request code for child screens; a RESULT_OK from them triggers a reload
    private static final int REQUEST_CODE = 2113;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Shared by progress, error and day-total dialogs; loadJson dismisses whatever it currently
     * holds before replacing it.
     */
    private SweetAlertDialog dialog;
    private ArrayList<Collector> arrayList;
    private LinearLayout linearLayoutCaja, layoutEntradaDia;
    private TextView tvCobroRuta, tvAbono, tvGastos, tvCreditos, tvGastosRegistrdos, tvNombreRuta, tvTotalDia, tvEfectivo,
                     tvCreditosCobrar, tvCrediFinalizados, tvCajaAnterior, tvTotalAHoy, tvAbonosDia, tvCreditosRealizados;
    /**
     * Cached by setData for dialogTotalDia and empty until the first successful load.
     * montoEntradaDia keeps the raw server string because the checks against "0" compare the
     * unformatted value.
     */
    private String totalDia="",abonoDia="", creditoDia="", gastosDia="", entradaDia="", montoEntradaDia="",
                   cajaAnterior="",totalHoy="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuadre_recaudador1);
        setTitle(getString(R.string.quad_collector));
        loadControls();
    }

    private void loadControls() {
        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException at once if the theme provides no action bar, since the up
        // button below needs one.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        refreshLayout = findViewById(R.id.srCuadreRecaudador);
        // A pull reruns the fetch, and loadJson stops the spinner straight away because the
        // progress dialog takes over.
        refreshLayout.setOnRefreshListener(this::loadJson);

        tvCobroRuta = findViewById(R.id.tvCobroRuta);
        tvAbono = findViewById(R.id.tvCuadreAbono);
        tvCreditos = findViewById(R.id.tvCuadreMontoCreditos);
        tvGastos = findViewById(R.id.tvCuadreGasto);
        tvGastosRegistrdos = findViewById(R.id.tvCuadreGastosRegistrados);
        tvAbonosDia = findViewById(R.id.textViewAbonosDia);
        tvEfectivo = findViewById(R.id.tvCuadreEntradaEfectivo);
        tvNombreRuta = findViewById(R.id.textViewNombreRuta);
        tvTotalDia = findViewById(R.id.tvCuadreTotalParcial);
        tvCrediFinalizados = findViewById(R.id.tvCuadreCreditosFinalizados);
        tvCreditosCobrar = findViewById(R.id.tvCuadreCreditosCobrar);
        tvCreditosRealizados = findViewById(R.id.tvCuadreCreditosRealizados);
        tvCajaAnterior = findViewById(R.id.tvCuadreCajaAnterior);
        tvTotalAHoy = findViewById(R.id.tvCuadreTotalHoy);
        layoutEntradaDia = findViewById(R.id.linearLayoutEntradaDia);
        // Hidden until setData finds a cash-entry amount other than the exact string "0".
        layoutEntradaDia.setVisibility(View.GONE);

        linearLayoutCaja = findViewById(R.id.linearLayoutCaja);
        SessionManager sessionManager = new SessionManager(this);
        String permissionCollector = sessionManager.getPermissionCollector();
        // The cash box section is hidden only when admin-edit status is off and the collector
        // permission equals "0"; any other combination leaves it visible.
        if(!sessionManager.getEditAdminStatus() && permissionCollector.equals("0")){
            linearLayoutCaja.setVisibility(View.GONE);
        }

        // All five cards use the same REQUEST_CODE, so onActivityResult cannot tell which screen
        // returned; a RESULT_OK from any of them reloads the whole summary.
        findViewById(R.id.cardViewCobro)
                .setOnClickListener(view -> startActivityForResult(new Intent().setClass(getApplicationContext(), ActivityAbonoListar.class), REQUEST_CODE));

        findViewById(R.id.cardViewAbonos)
                .setOnClickListener(view -> startActivityForResult(new Intent().setClass(getApplicationContext(), ActivityAbonoDia.class), REQUEST_CODE));

        findViewById(R.id.cardViewCreditos)
                .setOnClickListener(view -> startActivityForResult(new Intent().setClass(getApplicationContext(), ActivityCreditoDia.class), REQUEST_CODE));

        findViewById(R.id.cardViewGastos)
                .setOnClickListener(view -> startActivityForResult(new Intent().setClass(getApplicationContext(), ActivityGastoListar.class), REQUEST_CODE));

        findViewById(R.id.cardViewFinalizados)
                .setOnClickListener(view -> startActivityForResult(new Intent(getApplicationContext(), CreditosFinalizadosActivity.class), REQUEST_CODE));

        // Opens a local popup built from the cached values instead of making a new request.
        findViewById(R.id.cardViewTotalDia).setOnClickListener(view -> dialogTotalDia());
        loadJson();
    }

    private void dialogTotalDia(){
        // Inflated with a null parent because the view is handed to the dialog as its custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_total_dia, null);
        // Overwrites the shared dialog field, so a later loadJson will dismiss this popup.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        TextView tvDiaAbono = view.findViewById(R.id.textViewDiaAbono);
        TextView tvDiaEfectivo = view.findViewById(R.id.textViewDiaEfectivo);
        TextView tvDiaCreditos = view.findViewById(R.id.textViewDiaCreditos);
        TextView tvDiaGastos = view.findViewById(R.id.textViewDiaGastos);
        TextView tvDiaTotal = view.findViewById(R.id.textViewDiaTotal);
        LinearLayout layout = view.findViewById(R.id.linearLayoutEfectivo);
        // Hides the cash row only for the exact raw string "0"; a value such as "0.00" still shows
        // it.
        if(montoEntradaDia.equals("0")) layout.setVisibility(View.GONE);

        tvDiaAbono.setText(abonoDia);
        tvDiaEfectivo.setText(entradaDia);
        tvDiaCreditos.setText(creditoDia);
        tvDiaGastos.setText(gastosDia);
        tvDiaTotal.setText(totalDia);

        dialog.setCustomView(view);
        dialog.setConfirmText(getString(R.string.btn_aceptar));
        dialog.show();
    }

    private void loadJson() {
        // Closes any earlier progress, error or popup dialog so only one is on screen.
        if(dialog!=null) dialog.dismiss();
        refreshLayout.setRefreshing(false);
        dialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.loading));
        dialog.show();

        try {
            // Building the call runs inside the try, so an exception from the adapter or the token
            // lookup is shown in the dialog. enqueue runs the request in the background, and
            // Retrofit on Android delivers the callbacks on the main thread.
            Call<ArrayCollector> call = ApiAdapter.getApiService().CUADRE_RECAUDADOR(Token.getTokenCollector(this));
            call.enqueue(new Callback<ArrayCollector>() {
                @Override
                public void onResponse(@NonNull Call<ArrayCollector> call, @NonNull Response<ArrayCollector> response) {
                    if(response.isSuccessful()) {
                        if (response.body() != null) {
                            // The body's status flag separates success from a server-side refusal.
                            // On false, the progress dialog is turned in place into a message
                            // dialog showing the server's text.
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                // Copies the collectors into a new list; setData reads only the
                                // first element.
                                arrayList = new ArrayList<>(response.body().getCollectors());
                                // An empty list only shows a toast after the progress dialog
                                // closes, so the values from the previous load stay on screen.
                                if (arrayList.size() > 0) {
                                    setData();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else {
                        // On HTTP 401 the confirm button clears the whole task stack with
                        // finishAffinity and opens MainActivity, so the user cannot go back into
                        // this screen with the rejected token.
                        if(response.code()==401){
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
                                alertDialog.dismiss();
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });
                        } else{
                            // Any other non-2xx code gets the same connection-error message as a
                            // failure in onFailure.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ArrayCollector> call, @NonNull Throwable t) {
                    // Network and conversion failures arrive here, and the progress dialog is
                    // converted rather than replaced.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        }catch (Exception e){
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    private void setData(){
        // Every value comes from the first record. Each amount must be a numeric string, because
        // Double.parseDouble throws on anything else and the exception leaves the callback.
        montoEntradaDia = arrayList.get(0).getMontoEfectivo();
        // Only ever reveals the cash-entry row; nothing in setData hides it again when a later
        // load returns "0".
        if(!montoEntradaDia.equals("0")) layoutEntradaDia.setVisibility(View.VISIBLE);

        // Amounts arrive as strings, are parsed as double and formatted with the device locale,
        // e.g. "1500.5" shows as "1,500.5" in US English and "1.500,5" in German.
        NumberFormat decimalFormat = NumberFormat.getInstance(Locale.getDefault());
        abonoDia =  decimalFormat.format(Double.parseDouble(arrayList.get(0).getMontoAbonos()));
        creditoDia = decimalFormat.format(Double.parseDouble(arrayList.get(0).getMontoCreditos()));
        gastosDia = decimalFormat.format(Double.parseDouble(arrayList.get(0).getMontoGastos()));
        entradaDia = decimalFormat.format(Double.parseDouble(montoEntradaDia));
        totalDia = decimalFormat.format(Double.parseDouble(arrayList.get(0).getTotalDia()));
        cajaAnterior = decimalFormat.format(Double.parseDouble(arrayList.get(0).getAnteriorCaja()));
        totalHoy = decimalFormat.format(Double.parseDouble(arrayList.get(0).getTotalHoy()));

        // The route name is prefixed with the literal "Ruta" and two spaces.
        tvNombreRuta.setText(String.format("Ruta  %s",arrayList.get(0).getNombreRuta()));
        tvCobroRuta.setText(String.format("%s", decimalFormat.format(Double.parseDouble(arrayList.get(0).getCobroRuta()))));
        tvAbono.setText(abonoDia);
        tvCreditos.setText(creditoDia);
        tvGastos.setText(gastosDia);
        tvEfectivo.setText(entradaDia);
        tvTotalDia.setText(totalDia);

        // Counts are written through %s without number formatting, exactly as the getters return
        // them.
        tvGastosRegistrdos.setText(String.format("%s", arrayList.get(0).getCantidadGastos()));
        tvCreditosCobrar.setText(String.format("%s", arrayList.get(0).getCreditosActivos()));
        tvAbonosDia.setText(String.format("%s", arrayList.get(0).getAbonosDia()));
        tvCrediFinalizados.setText(String.format("%s", arrayList.get(0).getCreditosFinalizados()));
        tvCreditosRealizados.setText(String.format("%s", arrayList.get(0).getCreditosRealizados()));
        tvCajaAnterior.setText(cajaAnterior);
        tvTotalAHoy.setText(totalHoy);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home behaves like back. The overflow item opens ActivityCuadreFecha with plain
        // startActivity, so returning from it does not trigger a reload.
        switch (item.getItemId()){
            case android.R.id.home:{
                onBackPressed();
                break;
            }
            case R.id.itemMoreVert:{
                startActivity(new Intent().setClass(this, ActivityCuadreFecha.class));
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed, because a child screen closed with back returns RESULT_CANCELED
        // and the current data is kept.
        if(resultCode==RESULT_OK && requestCode==REQUEST_CODE){
            loadJson();
        }
    }
}
