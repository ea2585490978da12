/*
 * Loads the route's credits, shows them in a reorderable list and saves their order. loadJson
 * fetches the list with ENRUTAR_LISTAR and copies it into arrayList. cargarAdapter then shows it
 * through DataAdapterEnrutar, with an ItemTouchHelper built from SimpleItemTouchHelperCallback.
 * The save menu item runs savedData, which sends one EDITAR_ENRUTAR call per credit with its
 * 1-based place in arrayList and counts successes in guardados. One SweetAlertDialog field reports
 * progress and outcome for both flows; on a 401, confirming clears the task and opens
 * MainActivity.
 */
package com.elnono.utilidades.enrutar.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.models.ArrayRoute;
import com.elnono.models.Route;
import com.elnono.system.AdapterControl;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.elnono.utilidades.enrutar.adapter.DataAdapterEnrutar;
import com.elnono.utilidades.enrutar.dragndrop.OnStartDragListener;
import com.elnono.utilidades.enrutar.dragndrop.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnrutarCreditoActivity extends AppCompatActivity implements OnStartDragListener
{
    //recycler view
    private RecyclerView recyclerView;
    /**
     * Created only once a non-empty list arrives; until then the RecyclerView holds an
     * AdapterControl.
     */
    private DataAdapterEnrutar dataAdapter;
    /**
     * Created in itemTouch and used by onStartDrag, so it stays null until cargarAdapter has run.
     */
    private ItemTouchHelper mItemTouchHelper;

    //Alert
    private SweetAlertDialog dialog;

    //array list
    private ArrayList<Route> arrayList;

    //creditos guardados en el guardado en curso
    private int guardados;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the layout inflated below uses the chosen theme.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrutar_credito);
        this.setTitle(R.string.title_activity_enrutar);

        //Load Control - type methot
        loadControls();
    }

    //Componmentes del xml;
    private void loadControls(){
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rvEnrutarDatos);
        recyclerView.setHasFixedSize(true);
        // Gives the list an AdapterControl until the server answers and cargarAdapter swaps in the
        // real adapter.
        recyclerView.setAdapter(new AdapterControl());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 01 Add Control JSON
        loadJson();
    }


    // 01 Configuracion JSON recycler view
    private void loadJson(){
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.loading));
        dialog.show();

        try {
            // The call is asynchronous, so the dialog is shown first and every branch below
            // changes that same dialog.
            ApiAdapter.getApiService().ENRUTAR_LISTAR(Token.getTokenCollector(this)).enqueue(new Callback<ArrayRoute>() {
                @Override
                public void onResponse(@NonNull Call<ArrayRoute> call, @NonNull Response<ArrayRoute> response) {
                    if (response.isSuccessful()){
                        if(response.body() != null){
                            if(response.body().isStatus()){
                                dialog.dismiss();
                                // The response's routes are copied into a new ArrayList that this
                                // activity owns and later reads back in savedData.
                                arrayList = new ArrayList<>(response.body().getRoutes());
                                if(arrayList.size() > 0){
                                    cargarAdapter();
                                }else{
                                    // An empty result puts a fresh placeholder adapter in place
                                    // and leaves arrayList empty, so a later save only shows the
                                    // data_null toast.
                                    recyclerView.setAdapter(new AdapterControl());
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }

                            }else{
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    }else if (response.code() == 401){
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    }
                    else{
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ArrayRoute> call, @NonNull Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });

        }catch (Exception ex){
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(ex.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.menuItemGuardar:
                //Guardar cambios
                this.savedData();
                break;
        }
        // Both handled items still fall through to super, and its result is returned rather than
        // true.
        return super.onOptionsItemSelected(item);
    }

    //Cargar adapter
    private void cargarAdapter() {
        try {
            // The adapter receives the same arrayList object that savedData later walks, so the
            // saved order is the order that list holds at save time.
            dataAdapter = new DataAdapterEnrutar(arrayList);
            recyclerView.setAdapter(dataAdapter);
            //draggable config
            itemTouch();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * new item touch
     */
    private void itemTouch(){
        // The callback wraps dataAdapter, so this must run after dataAdapter is assigned.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(dataAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Guardar informacion
     */
    private void savedData(){
        // A null list means no list was loaded, and size 0 means an empty one; both end in the
        // data_null toast without any request.
        if(arrayList != null && arrayList.size() > 0){
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.saved));
            dialog.show();


            // Captured once so every callback compares against the same total; for example, with 3
            // credits only the response that raises guardados from 2 to 3 shows success.
            int cantidadDatos = arrayList.size();
            guardados = 0;

            for(int i = 0; i < cantidadDatos; i++){
                // posicion de ruta (1..n)
                int posicion = i + 1;
                try{
                    String idCredito = arrayList.get(i).getIdCredito();

                    // All requests are enqueued at once without waiting for each other, and each
                    // sends its position as text: the credit at index 0 goes out as "1" and index
                    // 2 as "3".
                    ApiAdapter.getApiService().EDITAR_ENRUTAR(Token.getTokenCollector(this),idCredito, String.valueOf(posicion)).enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {

                            if(response.isSuccessful()){
                                if(response.body() != null){
                                    if (response.body().isStatus()){

                                        // Only the last successful response to arrive switches
                                        // the dialog to success, once every credit is saved. A
                                        // failed one leaves its message in place.
                                        if (++guardados == cantidadDatos){
                                            dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                            dialog.setContentText(response.body().getMessage());
                                            // The dialog can't be cancelled, so the only way out
                                            // is the continue button, which sets RESULT_OK and
                                            // finishes this activity.
                                            dialog.setCancelable(false);
                                            dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {
                                                dialog.dismiss();
                                                setResult(RESULT_OK);
                                                finish();
                                            });
                                        }

                                    }else{
                                        // A false status does not raise guardados, so with 3
                                        // credits and one refusal the count stops at 2 and the
                                        // success branch is never reached.
                                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setContentText(response.body().getMessage());
                                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                                    }
                                }
                            }else if (response.code() == 401){
                                // A 401 on any single save gives the same expired-session path as
                                // in loadJson.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.expired_session));
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finishAffinity();
                                    startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                                });
                            }
                            else{
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(getString(R.string.connction_error));
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                            // Each network failure overwrites the shared dialog's text, whatever
                            // state the other requests have left it in.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    });
                }catch (Exception e){
                    // An exception while building one request sets the dialog text, but the loop
                    // goes on to enqueue the remaining credits.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(e.getMessage());
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            }

        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
        }
    }

    //dragndrop
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the same holder to the helper for both a drag and a swipe.
        mItemTouchHelper.startDrag(viewHolder);
        mItemTouchHelper.startSwipe(viewHolder);
    }
}
