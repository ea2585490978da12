/*
 * Shows the credits awaiting collection in a searchable, pull-to-refresh list and starts the two
 * actions a row offers: recording a payment in a separate screen, or recording a fine through an
 * input dialog and a direct request. loadJson fetches the list with the session token, builds the
 * adapter and reapplies the current search text. filter narrows arrayListFull into arrayList, and
 * the row click handler reads arrayList by position. The dialog field is shared by every request
 * and replaced before each one, so a callback updates whichever dialog was created last. A
 * recorded payment or fine sets RESULT_OK and triggers a reload.
 */
package com.elnono.abono.listar;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.abono.registrar.ActivityAbonoRegistrar;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ArrayListPay;
import com.elnono.models.ListPay;
import com.elnono.models.ResponsePaymentRegister;
import com.elnono.system.AdapterControl;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lista los creditos por cobrar. Tocar una fila abre el registro del abono; el boton de multa de
 * la fila pide el valor y registra la multa del credito.
 */
public class ActivityAbonoListar extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Request code for the payment screen; onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    private static final int REQUEST_ABONO = 2113;

    /**
     * Holds the loading dialog, the fine-input dialog and the result dialogs in turn; each request
     * creates a new instance here, and its callbacks read the field when they run.
     */
    private SweetAlertDialog dialog;
    private AdapterAbono adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    // arrayListFull guarda la lista del servidor; arrayList la lista filtrada que se muestra
    private ArrayList<ListPay> arrayList, arrayListFull;
    /**
     * token is read once in loadControls and sent with every request. textSearch holds the last
     * query so a reload filters the new list the same way; it starts empty, so the first load
     * shows every row.
     */
    private String token, textSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // layout uses it.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abono_listar);
        setTitle("Cobro");
        // Throws if the theme provides no action bar; the up arrow is handled in
        // onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {
        refreshLayout = findViewById(R.id.srAbonoListar);
        // A pull gesture runs the same full reload as startup.
        refreshLayout.setOnRefreshListener(this::loadJson);
        recyclerView = findViewById(R.id.rvAbonoListar);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A placeholder adapter is attached until data arrives, so the list has an adapter from
        // the start.
        recyclerView.setAdapter(new AdapterControl());
        token = Token.getTokenCollector(this);
        loadJson();
    }

    private void loadJson() {
        try {
            // The swipe spinner is stopped at once because the modal progress dialog takes over as
            // the loading indicator.
            refreshLayout.setRefreshing(false);
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.loading));
            dialog.show();
            // Retrofit runs the call off the main thread and delivers onResponse or onFailure on
            // it, so the callbacks can update views directly.
            ApiAdapter.getApiService().ABONO_LISTAR_REGISTRAR(token).enqueue(new Callback<ArrayListPay>() {
                @Override
                public void onResponse(@NonNull Call<ArrayListPay> call, @NonNull Response<ArrayListPay> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A 2xx reply with a body can still carry status false; in that case
                            // the server's message is shown instead of the list.
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                // The list is copied so that later filtering does not change the
                                // response's own list.
                                arrayList = new ArrayList<>(response.body().getListpay());
                                if (arrayList.size() > 0) {
                                    // The listener looks up arrayList by position when the row is
                                    // clicked. Because filter replaces arrayList with the filtered
                                    // list, position N maps to the Nth visible row and not to the
                                    // Nth row from the server.
                                    adapter = new AdapterAbono(arrayList, (view, position) -> {
                                        // el boton de multa registra una multa; el resto de la fila abre el abono
                                        if (view.getId() == R.id.buttonMulta) {
                                            dialogMulta(arrayList.get(position));
                                        } else {
                                            openAbono(arrayList.get(position));
                                        }
                                    });
                                    recyclerView.setAdapter(adapter);
                                    // arrayListFull keeps the unfiltered copy that every later
                                    // search starts from.
                                    arrayListFull = new ArrayList<>(arrayList);
                                    // se vuelve a aplicar la busqueda tras recargar
                                    onQueryTextChange(textSearch);
                                } else {
                                    // An empty list gets the placeholder adapter and a toast; the
                                    // progress dialog was already dismissed above.
                                    recyclerView.setAdapter(new AdapterControl());
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    } else if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            // finishAffinity closes this screen and the screens below it in the
                            // task, so after confirming, the user lands on a new MainActivity with
                            // nothing to go back to.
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
                public void onFailure(@NonNull Call<ArrayListPay> call, @NonNull Throwable t) {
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
     * Abre el registro del abono con los datos que lee ActivityAbonoRegistrar.loadData
     */
    private void openAbono(ListPay data) {
        Intent intent = new Intent(getApplicationContext(), ActivityAbonoRegistrar.class);
        intent.putExtra("SPEND_AMOUNT", data.getMontoPagar());
        intent.putExtra("client_name", data.getNombre());
        intent.putExtra("CLIENT_LAST_NAME", data.getApellido());
        intent.putExtra("CLIENT_APODO", data.getApodo());
        intent.putExtra("CREDIT_VALUE", data.getMontoPrestado());
        intent.putExtra("CREDIT_VALUE_FEE", data.getCuota());
        intent.putExtra("CREDIT_BALANCE", data.getSaldoRestante());
        intent.putExtra("CREDIT_PAID_FEES", data.getTiempoPactado());
        intent.putExtra("CREDIT_DATE", data.getFechaCredito());
        intent.putExtra("CREDIT_ID", data.getIdCredito());
        intent.putExtra("CREDIT_ULTIMATE_PAY", data.getFechaUltimoPago());
        // The result comes back through onActivityResult under REQUEST_ABONO.
        startActivityForResult(intent, REQUEST_ABONO);
    }

    /**
     * Pide el valor de la multa del credito y la registra
     */
    private void dialogMulta(ListPay data) {
        EditText etMulta = new EditText(this);
        // Numeric keyboard that also allows a decimal point; the amount is still sent as a string.
        etMulta.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etMulta.setHint("Valor de la multa");
        dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText("Multa");
        dialog.setContentText(String.format("%s %s", data.getNombre(), data.getApellido()));
        dialog.setCustomView(etMulta);
        // Setting a confirm listener replaces the default dismiss, so an empty entry keeps the
        // dialog open and shows an error on the field.
        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
            // Only surrounding whitespace is removed: " 50 " is sent as "50", while "   " counts
            // as empty.
            String monto = etMulta.getText().toString().trim();
            if (monto.isEmpty()) {
                etMulta.setError("Ingrese la multa.");
                etMulta.requestFocus();
            } else {
                // The input dialog is dismissed before registerMulta replaces the dialog field
                // with a progress dialog.
                sweetAlertDialog.dismiss();
                registerMulta(data.getIdCredito(), monto);
            }
        });
        dialog.setCancelButton(getString(R.string.btn_cancelar), SweetAlertDialog::dismiss);
        dialog.show();
    }

    /**
     * Registra la multa del credito en el servidor
     */
    private void registerMulta(String idCredito, String monto) {
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.msg_registrando));
        // The progress dialog cannot be cancelled while the fine request is running.
        dialog.setCancelable(false);
        dialog.show();
        ApiAdapter.getApiService().MULTA_REGISTRAR(token, idCredito, monto).enqueue(new Callback<ResponsePaymentRegister>() {
            @Override
            public void onResponse(@NonNull Call<ResponsePaymentRegister> call, @NonNull Response<ResponsePaymentRegister> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isStatus()) {
                            dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            dialog.setContentText(response.body().getMessage());
                            // RESULT_OK is set and the list fetched again only after the user
                            // confirms the success message.
                            dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                setResult(RESULT_OK);
                                loadJson();
                            });
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(response.body().getMessage());
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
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
            public void onFailure(@NonNull Call<ResponsePaymentRegister> call, @NonNull Throwable t) {
                // Failing to reach the server or to read its reply shows the generic connection
                // error.
                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(getString(R.string.connction_error));
                dialog.setConfirmText(getString(R.string.btn_aceptar));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buscar, menu);
        // The action bar search field calls onQueryTextChange on every keystroke.
        SearchView searchView = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // un abono registrado recarga la lista y avisa al llamador
        if (requestCode == REQUEST_ABONO && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadJson();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView handle submit itself; filtering already happens on
        // each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        textSearch = newText;
        // The query is lowercased here and each field is lowercased in filter, so matching ignores
        // case: "ANA" finds a row whose nombre is "Ana".
        filter(newText.toLowerCase());
        return false;
    }

    // deja los creditos cuyo nombre, apellido o apodo contiene el texto
    private void filter(String text) {
        try {
            // Before the first non-empty load there is nothing to filter, and the call does
            // nothing.
            if (arrayListFull != null) {
                ArrayList<ListPay> listFiltered = new ArrayList<>();
                for (ListPay item : arrayListFull) {
                    // contains matches a substring anywhere in the field, and an empty query
                    // matches every row, which brings back the full list.
                    if (item.getNombre().toLowerCase().contains(text) || item.getApellido().toLowerCase().contains(text)
                            || item.getApodo().toLowerCase().contains(text)) {
                        listFiltered.add(item);
                    }
                }
                // The adapter receives the filtered list to show, and arrayList is replaced with a
                // copy of it so that click positions keep matching the visible rows.
                adapter.filterArrayList(listFiltered);
                arrayList = new ArrayList<>(listFiltered);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
