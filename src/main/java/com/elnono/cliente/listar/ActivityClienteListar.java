/*
 * Shows the client list fetched from the server and lets the user search it, print it, dial a
 * client, map a client's address or open a client's profile. loadJson is the one loading path. It
 * runs at start, on swipe-to-refresh, and when a screen opened with request code 2113 returns
 * RESULT_OK. Each successful load rebuilds both the shown list and the unfiltered copy that filter
 * searches. Row taps and print read arrayList, which filter replaces with the matching subset, so
 * they follow the current search. A progress dialog stays up during each request and is turned
 * into a message dialog when the server reports a failure, the session has expired or the request
 * fails.
 */
package com.elnono.cliente.listar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.elnono.api.ApiAdapter;
import com.elnono.cliente.adapter.AdapterCliente;
import com.elnono.cliente.profile.ProfileActivity;
import com.elnono.cliente.registrar.ActivityClienteRegistrar;
import com.elnono.models.ArrayClient;
import com.elnono.models.Client;
import com.elnono.print.PrintPaymentActivity;
import com.elnono.system.AdapterControl;
import com.elnono.system.AppUtils;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityClienteListar extends AppCompatActivity {

    private SwipeRefreshLayout refreshLayout;
    private SweetAlertDialog dialog;
    private RecyclerView recyclerView;
    private AdapterCliente adapter;
    /**
     * The list currently shown. filter replaces it with the matching subset, so row clicks and
     * print use what is visible.
     */
    private ArrayList<Client> arrayList;
    /**
     * Unfiltered copy of the last load that returned clients. filter always searches this copy, so
     * clearing the query brings every client back. It stays null until a load returns at least one
     * client.
     */
    private ArrayList<Client> arrayListFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_lista);
        setTitle(getString(R.string.list_client));
        loadControls();
    }

    private void loadControls() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.rvClientes);
        recyclerView.setHasFixedSize(true);
        // A placeholder adapter is attached until data arrives. The same placeholder is used again
        // when the server returns no clients.
        recyclerView.setAdapter(new AdapterControl());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.SwipeRefreshLayoutListaClientes);
        refreshLayout.setOnRefreshListener(this::loadJson);
        loadJson();
    }

    private void loadJson() {
        // The swipe spinner is cleared at once, because the progress dialog below shows the
        // loading state instead.
        refreshLayout.setRefreshing(false);
        // The callbacks reach the dialog through this field and change it in place rather than
        // opening a new one.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.loading));
        dialog.show();
        try {
            // The asynchronous request is sent with the stored token. Retrofit delivers onResponse
            // or onFailure later on the main thread, so nothing after enqueue waits for the data.
            ApiAdapter.getApiService().CLIENTE_LISTAR(Token.getTokenCollector(this)).enqueue(new Callback<ArrayClient>() {
                @Override
                public void onResponse(@NonNull Call<ArrayClient> call, @NonNull Response<ArrayClient> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // isStatus is the server's own success flag inside an HTTP-success
                            // body. When it is false, the body's message is shown instead of the
                            // list.
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                // The clients are copied into a new list, so filtering later never
                                // changes the list held by the response body.
                                arrayList = new ArrayList<>(response.body().getClients());
                                if (arrayList.size() > 0) {
                                    Toast.makeText(ActivityClienteListar.this, "Clientes registrados " + arrayList.size(), Toast.LENGTH_SHORT).show();
                                    // The click listener tells views apart by id. The locate and
                                    // call buttons open the map or the dialer, and any other view
                                    // in the row opens the profile. Positions index arrayList,
                                    // which is the filtered list while a search is active.
                                    adapter = new AdapterCliente(arrayList, (view, position) -> {
                                        switch (view.getId()) {
                                            case R.id.ibRowClienteUbicar:
                                                map(arrayList.get(position).getDireccion());
                                                break;
                                            case R.id.ibRowClienteLlamar:
                                                send(arrayList.get(position).getTelefono());
                                                break;
                                            default:
                                                Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                                                intent.putExtra("client_id", arrayList.get(position).getIdCliente());
                                                // Uses the same request code 2113 as the add screen,
                                                // so returning with RESULT_OK from either screen
                                                // reloads the list.
                                                startActivityForResult(intent, 2113);
                                                break;
                                        }
                                    });
                                    recyclerView.setAdapter(adapter);
                                    // This snapshot is the source that filter searches.
                                    arrayListFull = new ArrayList<>(arrayList);
                                } else {
                                    // An empty result swaps back to the placeholder adapter.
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
                        // Session expired: send the user back to the start screen
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        // Confirming calls finishAffinity to clear the task's activities before
                        // starting MainActivity, so Back does not return here.
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), dialog -> {
                            dialog.dismiss();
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
                public void onFailure(@NonNull Call<ArrayClient> call, @NonNull Throwable t) {
                    // A network or parsing failure shows the same connection-error message as a
                    // non-401 HTTP error.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueuing the call, and shows the
            // exception text.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    private void send(String phone) {
        try {
            // A tel: URI with ACTION_DIAL opens the dialer with the number filled in; the user
            // still places the call. The resolveActivity check avoids an ActivityNotFoundException
            // when no dialer exists.
            Uri u = Uri.parse("tel:" + phone);
            Intent call_intent = new Intent(Intent.ACTION_DIAL).setData(u);
            if (call_intent.resolveActivity(getPackageManager()) != null) {
                startActivity(call_intent);
            } else {
                Toast.makeText(
                        this,
                        "Debe instalar aplicacion para llamar.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void map(String address) {
        try {
            // geo:0,0?q= asks the map app to search for the address text. Uri.encode escapes it,
            // so "Av. Siempre 123" becomes "Av.%20Siempre%20123". setClassName pins the intent to
            // one app, so a toast is shown when that app is not installed.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(this, "Debe instalar Google Maps", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_client, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_add:
                // Opened for a result with code 2113, so a successful registration triggers
                // loadJson in onActivityResult.
                startActivityForResult(new Intent(getApplicationContext(), ActivityClienteRegistrar.class), 2113);
                break;
            case R.id.item_search:
                // The query listener is attached when the search item is selected. Each text
                // change lower-cases the query and filters again. Returning false leaves the
                // SearchView's default handling in place.
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        filter(s.toLowerCase());
                        return false;
                    }
                });
                break;
            case R.id.item_print:
                print();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void print() {
        // Prints arrayList, so an active search prints only the matching clients. A null list does
        // nothing, and an empty list shows a toast.
        if (arrayList != null) {
            if (arrayList.size() > 0) {
                String nombre, apellido, direccion, telefono, apodo, dni;
                StringBuilder htmlDocument = new StringBuilder();
                for (int i = 0; i < arrayList.size(); i++) {
                    nombre = arrayList.get(i).getNombre();
                    apellido = arrayList.get(i).getApellido();
                    direccion = arrayList.get(i).getDireccion();
                    telefono = arrayList.get(i).getTelefono();
                    apodo = arrayList.get(i).getApodo();
                    dni = arrayList.get(i).getDni();
                    // Each client becomes one paragraph of bold labels and values joined by <br>.
                    // The values are appended as they are.
                    htmlDocument
                            .append("<p>")
                            .append("<b>").append("Nombre : ").append("</b>").append(nombre).append("<br>")
                            .append("<b>").append("Apellido : ").append("</b>").append(apellido).append("<br>")
                            .append("<b>").append("Dni : ").append("</b>").append(dni).append("<br>")
                            .append("<b>").append("Apodo : ").append("</b>").append(apodo).append("<br>")
                            .append("<b>").append("Dirección : ").append("</b>").append(direccion).append("<br>")
                            .append("<b>").append("Teléfono : ").append("</b>").append(telefono)
                            .append("</p>");
                }
                AppUtils.doWebViewPrint(htmlDocument, "Lista de clientes", this);
            } else {
                Toast.makeText(this, "No hay datos para imprimir", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void printTwo() {
        startActivity(new Intent().setClass(this, PrintPaymentActivity.class));
    }

    /**
     * Keeps clients whose name, surname, nickname or id contains the query, ignoring case; the
     * caller already lower-cases the text. An empty query matches every client and restores the
     * full list. For example, "ana" keeps both "MARIANA" and "ANAYA".
     */
    private void filter(String text) {
        if (arrayListFull != null) {
            ArrayList<Client> filterList = new ArrayList<>();
            for (Client client : arrayListFull) {
                if (client.getNombre().toLowerCase().contains(text) ||
                        client.getApellido().toLowerCase().contains(text) ||
                        client.getApodo().toLowerCase().contains(text) ||
                        client.getIdCliente().toLowerCase().contains(text)) {
                    filterList.add(client);
                }
            }
            // The adapter and arrayList are both updated, so click positions keep matching the
            // rows shown.
            adapter.filterArrayList(filterList);
            arrayList = new ArrayList<>(filterList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads. Backing out of the add or profile screen leaves the list and the
        // current filter unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Reload after a client was added or changed
                case 2113:
                    loadJson();
                    break;
            }
        }
    }
}
