/*
 * Hosts a utilities screen with two actions: opening EnrutarCreditoActivity and asking the server
 * for its system date. The date query shows a progress SweetAlertDialog and sends FECHA_SISTEMA
 * with the stored token through Retrofit. When the answer has a true status, its message goes into
 * a date label that stays hidden until then. Any other answer or error turns the same dialog into
 * a plain alert with an accept button. The action bar's Up arrow behaves like back.
 */
package com.elnono.utilidades;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.SystemTime;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.elnono.utilidades.enrutar.View.EnrutarCreditoActivity;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityUtilidadesHome extends AppCompatActivity {

    /**
     * Hidden in loadControls and made visible only after a successful query, so no empty date
     * shows before the first answer.
     */
    private TextView tvFechaSistema;


    //alert
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {

        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilidades_home);
        this.setTitle("Utilidades");

        loadControls();
    }

    /**
     * carga componentes del xml
     */
    private void loadControls(){

        // requireNonNull makes a missing action bar fail here with a clear exception instead of a
        // later null dereference.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        //boton enrutar
        findViewById(R.id.btnEnrutar).setOnClickListener((v) -> startActivity(new Intent().setClass(getApplicationContext(), EnrutarCreditoActivity.class)));

        //boton consultar fecha sistema
        findViewById(R.id.btnHoraSistema).setOnClickListener((v) -> timeSystem());

        tvFechaSistema = findViewById(R.id.tvHoraSistema);
        tvFechaSistema.setVisibility(View.GONE);
    }

    /**
     * Consulta la fecha del sistema
     */
    private void timeSystem(){
        try
        {
            // A new dialog is made for each query and stored in the field, and the asynchronous
            // callbacks below read that field when the answer arrives.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.msg_consulting));
            dialog.show();

            ApiAdapter.getApiService().FECHA_SISTEMA(Token.getTokenCollector(this)).enqueue(new Callback<SystemTime>() {
                @Override
                public void onResponse(@NonNull Call<SystemTime> call, @NonNull  Response<SystemTime> response) {
                    if (response.isSuccessful()){
                        if(response.body() != null){
                            // A false status still carries a message, which goes into the dialog
                            // instead of the label; the label keeps whatever it showed before.
                            if (response.body().isStatus()){
                                tvFechaSistema.setText(response.body().getMessage());
                                tvFechaSistema.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }else{
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    }else{
                        // Every unsuccessful HTTP code, 401 included, gets the same generic
                        // connection message here.
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(@NonNull  Call<SystemTime> call, @NonNull  Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        }catch (Exception exception){
            // Only errors thrown while building or enqueuing the call reach this catch; failures
            // of the call itself arrive in onFailure.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(exception.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    //toolbar
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up is handled like the back button and reported as consumed.
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
