/*
 * Shows the server's credit records in a list where the user can search, print, switch each credit
 * on or off, and open its card or edit screen. loadJson fetches the list and builds an
 * AdapterCreditoEstado with two callbacks. It keeps two copies: arrayList, the rows currently
 * shown and indexed by row position, and arrayListFull, the unfiltered snapshot that filter
 * searches. Switch taps go to ActualizarEstado, which sends the new state and reloads through
 * loadJson once the user confirms. Both network calls share the one dialog field, replacing it
 * with a new progress dialog before each request and then dismissing it or turning it into a
 * message.
 */
package com.elnono.credito.status;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.carton.CartonActivity;
import com.elnono.credito.editar.ActivityCreditoEditar;
import com.elnono.models.ApiResponse;
import com.elnono.models.ArrayCreditStatus;
import com.elnono.models.CreditStatus;
import com.elnono.system.AdapterControl;
import com.elnono.system.AppUtils;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCreditoEstado extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Session token read once in loadControls and sent with every list request.
     */
    private String token;
    /**
     * Rows currently shown. Row positions coming from the adapter index into this list, so filter
     * replaces it with the filtered rows to keep those positions pointing at the right credit.
     */
    private ArrayList<CreditStatus> arrayList;
    private AdapterCreditoEstado adapter;
    /**
     * Shared by loadJson and ActualizarEstado. Each call overwrites it, so the network callbacks
     * always act on the dialog created last.
     */
    private SweetAlertDialog dialog;
    /**
     * Read from the session. When false, the edit popup is never opened and the adapter hides the
     * more icon.
     */
    private boolean status; //Editar estado de admin
    private String permission;
    /**
     * Unfiltered snapshot taken after each successful non-empty load. It stays null until then,
     * which makes filter do nothing.
     */
    private ArrayList<CreditStatus> arrayListFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(new Theme(this).getThemeCollector());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credito_estado);

        setTitle("Status del crédito");
        loadControls();
    }

    private void loadControls() {

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        SessionManager sessionManager = new SessionManager(ActivityCreditoEstado.this);

        refreshLayout = findViewById(R.id.srCreditoStatus);
        // Pull-to-refresh reruns the whole fetch.
        refreshLayout.setOnRefreshListener(this::loadJson);

        recyclerView = findViewById(R.id.rvCreditoEstado);
        recyclerView.setHasFixedSize(true);
        // An AdapterControl is attached until data arrives, and again when the server returns an
        // empty list.
        recyclerView.setAdapter(new AdapterControl());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        token = Token.getTokenCollector(this);
        status = sessionManager.getEditAdminStatus();
        loadJson();
    }

    /**
     * Fetches the credit list and rebuilds the adapter from scratch. It runs on start, on
     * pull-to-refresh, after a confirmed state change, and when a launched screen returns result 1
     * or 2.
     */
    private void loadJson() {

        try {
            // The swipe spinner is stopped at once because the progress dialog takes over as the
            // loading indicator.
            refreshLayout.setRefreshing(false);
            dialog = new SweetAlertDialog(ActivityCreditoEstado.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();


            ApiAdapter.getApiService().CREDITO_ESTADO(token).enqueue(new Callback<ArrayCreditStatus>() {
                @Override
                public void onResponse(@NonNull Call<ArrayCreditStatus> call, @NonNull Response<ArrayCreditStatus> response) {

                    if (response.isSuccessful()) {


                        if (response.body() != null) {

                            // isStatus is the server's own success flag, separate from the HTTP
                            // code. False means the body carries a message to show instead of
                            // data.
                            if (response.body().isStatus()) {


                                dialog.dismiss();

                                // Copied so that filter can later replace this field without
                                // touching the response's list.
                                arrayList = new ArrayList<>(response.body().getCreditStatus()); //Guardo el array de status de crédito
                                if (arrayList.size() > 0) {

                                    Toast.makeText(ActivityCreditoEstado.this, "Créditos registrados " + arrayList.size(), Toast.LENGTH_SHORT).show();

                                    // Switch callback: a checked switch sends state 1 and an
                                    // unchecked one sends 0 for the credit at that row of
                                    // arrayList.
                                    adapter = new AdapterCreditoEstado(arrayList, (button, position, isChecked) -> {

                                        if (isChecked)
                                            ActualizarEstado(arrayList.get(position).getIdCredito(), 1);
                                        else
                                            ActualizarEstado(arrayList.get(position).getIdCredito(), 0);


                                    }, (v, position) -> {

                                        // The card image and the more icon both call this
                                        // callback, so the view id decides which action runs. The
                                        // edit popup also requires the admin edit flag.
                                        if (v.getId() == R.id.imageViewCarton) {

                                            generarCarton(position);
                                        } else {
                                            //popup editar
                                            if (status) {
                                                showPopupMenu(v, position);
                                            }
                                        }

                                    }, status);

                                    recyclerView.setAdapter(adapter);

                                    // Taken after the adapter is created, so whenever filter sees
                                    // a non-null snapshot the adapter is non-null too.
                                    arrayListFull = new ArrayList<>(arrayList); //Lista que nunca se modificará


                                } else {

                                    recyclerView.setAdapter(new AdapterControl());
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                // The server declined, so the progress dialog becomes a plain
                                // alert with the server's message instead of being dismissed.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }


                        }

                    } else {

                        // HTTP 401 is treated as an expired session.
                        if (response.code() == 401) {

                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {

                                sweetAlertDialog.dismiss();
                                // finishAffinity closes this activity and those beneath it in the
                                // task, so after MainActivity starts, back cannot return to these
                                // screens.
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });

                        } else {
                            // Any other HTTP error is shown as a connection error.
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ArrayCreditStatus> call, @NonNull Throwable t) {

                    // Retrofit calls this on an I/O failure or when the response cannot be
                    // converted. The dialog's button just closes it.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), Dialog::dismiss);
                }
            });

        } catch (Exception ex) {
            // Reports an exception thrown while starting the request, using its message as the
            // dialog text.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(ex.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }

    }

    /**
     * Opens the card screen with the whole CreditStatus of that row. putExtra accepts it only
     * because the class is Serializable or Parcelable.
     */
    private void generarCarton(int position) {
        CreditStatus creditStatus = arrayList.get(position);
        Intent intent = new Intent().setClass(this, CartonActivity.class);
        intent.putExtra("credit", creditStatus);
        startActivity(intent);
    }

    /**
     * Shows the menu anchored to the tapped more icon. Every item click is consumed, but only the
     * edit item does anything.
     */
    private void showPopupMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(view.getContext(), view, Gravity.END);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_status, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {

            if (item.getItemId() == R.id.menuItemEdit) {
                editCredit(position);
            }

            return true;
        });
        popup.show();
    }

    /**
     * Opens the edit screen for the row's credit id. onActivityResult reloads the list when that
     * screen finishes with result 1 or 2.
     */
    private void editCredit(int position) {

        Intent intent = new Intent(getApplicationContext(), ActivityCreditoEditar.class);
        intent.putExtra("CREDIT_ID", arrayList.get(position).getIdCredito());
        startActivityForResult(intent, 2113);
    }


    /**
     * Sends the new state (1 active, 0 inactive) for one credit. On success the list reloads only
     * when the user presses the confirm button, so server data then replaces the label the adapter
     * already changed.
     */
    private void ActualizarEstado(String idCredito, int estado) {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();

            // Reads the token again into a local that shadows the field.
            String token = Token.getTokenCollector(this);

            ApiAdapter.getApiService().CREDITO_EDITAR_ESTADO(token, idCredito, estado).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {

                    if (response.isSuccessful()) {

                        if (response.body() != null) {


                            if (response.body().isStatus()) {

                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {

                                    dialog.dismiss();
                                    loadJson();
                                });

                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }

                        }
                    } else {

                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), Dialog::dismiss);
                }
            });

        } catch (Exception ex) {
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(ex.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    /**
     * Inflates the toolbar menu and makes this activity the search box's listener, so each
     * keystroke reaches onQueryTextChange.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_credit_status, menu);

        MenuItem menuItem = menu.findItem(R.id.app_bar_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {


        // Both handled items still fall through to super.
        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                break;
            case R.id.item_print:
                print();
                break;

        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds one HTML paragraph per credit in arrayList and passes it to AppUtils.doWebViewPrint,
     * so after a search only the matching credits are printed. It does nothing while arrayList is
     * still null before the first load.
     */
    private void print() {

        if (arrayList != null) {
            if (arrayList.size() > 0) {

                StringBuilder data = new StringBuilder();

                for (int i = 0; i < arrayList.size(); i++) {


                    String nombre = arrayList.get(i).getNombre();
                    String apellido = arrayList.get(i).getApellido();
                    String apodo = arrayList.get(i).getApodo();
                    String fechaCredito = arrayList.get(i).getFechaCredito();
                    String fechaFinal = arrayList.get(i).getFechaFinal();
                    String monto = arrayList.get(i).getMonto();
                    String tiempo = arrayList.get(i).getTiempo();
                    String porcentaje = arrayList.get(i).getPorcentaje();
                    String cuota = arrayList.get(i).getCuota();
                    String total_pagar = arrayList.get(i).getMontoNeto();
                    String total_abonado = arrayList.get(i).getAbonado();
                    String saldo_pendiente = arrayList.get(i).getSaldo();
                    // State 0 prints as Inactivo and every other value as Activo, the same split
                    // the adapter uses for its switch.
                    String status = arrayList.get(i).getEstado() == 0 ? "Inactivo" : "Activo";

                    // Each field becomes a bold label, then its value, then a line break, for
                    // example <b>Monto : </b>1500<br>.
                    data.append("<p>").append("<b>").append("Nombre : ").append("</b>").append(nombre).append("<br>").append("<b>").append("Apellido : ").append("</b>").append(apellido)
                            .append("<br>").append("<b>").append("Apodo : ").append("</b>").append(apodo).append("<br>").append("<b>").
                            append("Fecha crédito : ").append("</b>").append(fechaCredito).append("<br>").append("<b>").append("Fecha final : ").append("</b>").append(fechaFinal)
                            .append("<br>").append("<b>").append("Monto : ").append("</b>").append(monto).append("<br>").append("<b>")
                            .append("Tiempo : ").append("</b>").append(tiempo).append("<br>").append("<b>").append("Porcentaje : ").append("</b>").append(porcentaje)
                            .append("<br>").append("<b>").append("Cuota : ").append("</b>").append(cuota).append("<br>").append("<b>")
                            .append("Total pagar : ").append("</b>").append(total_pagar).append("<br>").append("<b>").append("Abonado : ").append("</b>").append(total_abonado)
                            .append("<br>").append("<b>").append("Saldo pendiente : ").append("</b>").append(saldo_pendiente).append("<br>").append("<b>").append("Status : ").append("</b>").append(status).append("<br>").append("</p>");
                }


                AppUtils.doWebViewPrint(data, "Lista de créditos", ActivityCreditoEstado.this);

            } else {

                Toast.makeText(this, "No hay datos para imprimir", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Submitting adds nothing. Returning false leaves the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Filters on every text change. The query is lowercased once here, so filter only has to
     * lowercase the names.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        filter(newText.toLowerCase());
        return false;
    }

    /**
     * Keeps credits whose first or last name contains the query, ignoring case, so "ana" matches
     * "Mariana". An empty query matches every row, since every string contains the empty string,
     * which brings back the full list.
     */
    private void filter(String userInput) {

        try {

            if (arrayListFull != null) {
                ArrayList<CreditStatus> newList = new ArrayList<>();
                for (CreditStatus creditStatus : arrayListFull) {

                    if (creditStatus.getNombre().toLowerCase().contains(userInput) || creditStatus.getApellido().toLowerCase().contains(userInput)) {

                        newList.add(creditStatus);
                    }
                }
                // The adapter gets newList itself and arrayList gets a copy of the same rows, so
                // positions line up in both.
                adapter.filterArrayList(newList);
                arrayList = new ArrayList<>(newList);
            }
        } catch (Exception ex) {
            // Errors, such as a null name, are only logged, and the adapter keeps showing its
            // previous list.
            ex.printStackTrace();
        }
    }

    /**
     * Only the result code is checked, so result 1 or 2 from any screen this activity launched
     * reloads the list. Other results leave it as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2) {
            loadJson();
        } else if (resultCode == 1) {
            loadJson();

        }
    }
}
