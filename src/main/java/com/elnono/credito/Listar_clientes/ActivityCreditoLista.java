/*
 * Lists the clients returned by the credit client endpoint in a searchable RecyclerView. Tapping a
 * row opens ActivityCreditoRegistrar with that client's fields as extras. loadJson runs at start
 * and on each swipe-to-refresh, and it installs a new adapter when data arrives. Search text typed
 * in the action bar is passed to filter, which narrows the full list by name, surname or nickname
 * and hands the result to the adapter.
 */
package com.elnono.credito.Listar_clientes;

import android.content.Intent;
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
import com.elnono.credito.registrar.ActivityCreditoRegistrar;
import com.elnono.models.ArrayClient;
import com.elnono.models.Client;
import com.elnono.system.AdapterControl;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCreditoLista extends AppCompatActivity implements SearchView.OnQueryTextListener
{
    /**
     * arrayList mirrors the rows the adapter shows, so a click position indexes it directly.
     * arrayListFull keeps every client from the last non-empty load and is the only source filter
     * searches.
     */
    private ArrayList<Client> arrayList, arrayListFull;
    private AdapterListaClientes adapter;
    private SweetAlertDialog dialog;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credito_lista);
        setTitle(getString(R.string.select_client));

        loadControls();
    }

    private void loadControls()
    {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        refreshLayout = findViewById(R.id.srCreditoClientes);
        // Pulling down reloads the whole list from the server.
        refreshLayout.setOnRefreshListener(this::loadJson);

        recyclerView = findViewById(R.id.rvVentaListaClientes);
        recyclerView.setHasFixedSize(true);
        // An AdapterControl is attached until data arrives, and again when the server returns no
        // clients.
        recyclerView.setAdapter(new AdapterControl());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadJson();
    }

    private void loadJson()
    {
       try
       {
           // The swipe spinner is stopped at once, and the progress dialog shows the loading state
           // instead.
           refreshLayout.setRefreshing(false);

           // Each load makes a new dialog, and the field holds the latest one for the callback to
           // change.
           dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
           dialog.setContentText(getString(R.string.loading));
           dialog.show();

           String token = Token.getTokenCollector(this);
           Call<ArrayClient> responseCall = ApiAdapter.getApiService().CLIENTE_LISTAR_CREDITO(token);
           responseCall.enqueue(new Callback<ArrayClient>() {
               @Override
               public void onResponse(Call<ArrayClient> call, Response<ArrayClient> response)
               {
                   if(response.isSuccessful())
                   {
                       if(response.body() != null)
                       {
                           if(response.body().isStatus())
                           {
                               // The dialog is dismissed only here. Every other outcome turns it
                               // into an alert the user must confirm.
                               dialog.dismiss();
                               // A copy is taken so later filtering can replace arrayList without
                               // touching the response list.
                               arrayList = new ArrayList<>(response.body().getClients());
                               if(arrayList.size() > 0)
                               {
                                   // The lambda reads the arrayList field when the tap happens,
                                   // and filter reassigns that field. So if filtering leaves
                                   // clients A and B, tapping row 0 opens A.
                                   adapter = new AdapterListaClientes(arrayList, (view, position) -> {
                                       Intent intent = new Intent(getApplicationContext(), ActivityCreditoRegistrar.class);
                                       intent.putExtra("client_id", arrayList.get(position).getIdCliente());
                                       intent.putExtra("client_name", arrayList.get(position).getNombre());
                                       intent.putExtra("CLIENT_APODO", arrayList.get(position).getApodo());
                                       intent.putExtra("CLIENT_LAST_NAME", arrayList.get(position).getApellido());
                                       intent.putExtra("CLIENT_ADDRESS", arrayList.get(position).getDireccion());
                                       intent.putExtra("CLIENT_PHONE", arrayList.get(position).getTelefono());
                                       startActivity(intent);
                                   });
                                   recyclerView.setAdapter(adapter);
                                   // The unfiltered copy is taken only for a non-empty result, and
                                   // it is what search filters from.
                                   arrayListFull = new ArrayList<>(arrayList);
                               }
                                else
                                {
                                    // On an empty result the placeholder adapter returns and a
                                    // short toast tells the user.
                                    recyclerView.setAdapter(new AdapterControl());
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }
                           }
                           else
                           {
                               // The server answered but reported failure, so its own message is
                               // shown.
                               dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                               dialog.setContentText(response.body().getMessage());
                               dialog.setConfirmText(getString(R.string.btn_aceptar));
                           }
                       }
                       else
                       {
                           // A 2xx reply with no body is treated as a connection error.
                           dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                           dialog.setContentText(getString(R.string.connction_error));
                           dialog.setConfirmText(getString(R.string.btn_aceptar));
                       }
                   }
                   else
                   {
                       // 401 means the session expired: the task is cleared and MainActivity is
                       // started once the user confirms.
                       if(response.code() == 401)
                       {
                           dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                           dialog.setContentText(getString(R.string.expired_session));
                           dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                               sweetAlertDialog.dismiss();
                               finishAffinity();
                               startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                           });
                       }
                       else
                       {
                           dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                           dialog.setContentText(getString(R.string.connction_error));
                           dialog.setConfirmText(getString(R.string.btn_aceptar));
                       }
                   }
               }

               @Override
               public void onFailure(Call<ArrayClient> call, Throwable t)
               {
                   // Called when no HTTP response was obtained or it could not be converted.
                   dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                   dialog.setContentText(getString(R.string.connction_error));
                   dialog.setConfirmText(getString(R.string.btn_aceptar));
               }
           });
       }
       catch (Exception e)
       {
           // Shows the raw exception message from reading the token or building the call.
           dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
           dialog.setContentText(e.getMessage());
           dialog.setConfirmText(getString(R.string.btn_aceptar));
       }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // menu_buscar holds the search item, whose SearchView reports typed text to this activity.
        getMenuInflater().inflate(R.menu.menu_buscar,menu);

        MenuItem searchItem = menu.findItem(R.id.app_bar_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false keeps the SearchView's default submit handling. Filtering already
        // happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // The query is lowercased here, and each field is lowercased in filter, so matching
        // ignores case. For example, typing "AN" matches the name Juan.
        filter(newText.toLowerCase());
        return false;
    }

    /**
     * Keeps each client whose name, surname or nickname contains s. An empty s matches every
     * client and restores the full list. Before any non-empty load, arrayListFull and adapter are
     * null; the exception is caught and printed and the list stays as it is.
     */
    private void filter(String s)
    {
        try
        {
            ArrayList<Client> filterClientesList = new ArrayList<>();
            for(Client client : arrayListFull)
            {
                if(client.getNombre().toLowerCase().contains(s) || client.getApellido().toLowerCase().contains(s) || client.getApodo().toLowerCase().contains(s))
                    filterClientesList.add(client);
            }
            // The adapter and arrayList get the same contents, so tap positions still map to the
            // right client.
            adapter.filterArrayList(filterClientesList);
            arrayList = new ArrayList<>(filterClientesList);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
