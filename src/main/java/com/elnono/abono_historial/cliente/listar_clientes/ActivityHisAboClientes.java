/*
 * Shows the client list for the payment history screens. onCreate applies the theme and calls
 * loadControls, which wires pull-to-refresh and the RecyclerView and then runs the first loadJson.
 * loadJson fetches the clients asynchronously with the stored token and installs an
 * AdapterHisAboCliente whose row click opens the credit list for that client. arrayList holds the
 * rows shown, and arrayListFull keeps the unfiltered copy that filter searches as the user types
 * in the menu's search view.
 */
package com.elnono.abono_historial.cliente.listar_clientes;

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
import com.elnono.abono_historial.cliente.listar_creditos.ActivityHisAboListaCreditos;
import com.elnono.api.ApiAdapter;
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

public class ActivityHisAboClientes extends AppCompatActivity{
	
	/**
	 * Rows currently displayed. The click lambda reads the client id from here by position, so
	 * this list must stay in step with the adapter's list.
	 */
	private ArrayList<Client> arrayList;
	private SweetAlertDialog dialog;
	private AdapterHisAboCliente adapter;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Unfiltered copy of the last non-empty load. filter always searches this copy, so widening
	 * the query brings back rows that an earlier query removed.
	 */
	private ArrayList<Client> arrayListFull;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// use it.
		setTheme(new Theme(ActivityHisAboClientes.this).getThemeCollector());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_his_abo_clientes);
		setTitle("Seleccione un cliente");
		loadControls();
	}
	
	private void loadControls(){
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		refreshLayout = findViewById(R.id.srAbonoHistorialCliente);
		refreshLayout.setOnRefreshListener(this::loadJson);
		recyclerView = findViewById(R.id.rvHisAboClientes);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// A placeholder adapter is attached so the list has an adapter before the request returns.
		recyclerView.setAdapter(new AdapterControl());
		loadJson();
	}
	
	private void loadJson(){
		try{
			// Stops the swipe spinner at once, because the progress dialog becomes the loading
			// indicator.
			refreshLayout.setRefreshing(false);
			// A new dialog is created on each call and kept in the field, so the callbacks can
			// turn this same dialog into the result or error message.
			dialog = new SweetAlertDialog(ActivityHisAboClientes.this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setContentText(getString(R.string.msg_consulting));
			dialog.show();
			ApiAdapter
					.getApiService()
					.CLIENTE_LISTAR(Token.getTokenCollector(ActivityHisAboClientes.this))
					.enqueue(new Callback<ArrayClient>(){
						@Override
						public void onResponse(Call<ArrayClient> call, Response<ArrayClient> response){
							if(response.isSuccessful()){
								if(response.body() != null){
									if(response.body().isStatus()){
										dialog.dismiss();
										arrayList = new ArrayList<>(response.body().getClients());
										if(arrayList.size() > 0){
											adapter = new AdapterHisAboCliente(arrayList, (view, position) -> {
												Intent intent = new Intent(ActivityHisAboClientes.this.getApplicationContext(), ActivityHisAboListaCreditos.class);
												// "client_id" is the key that
												// ActivityHisAboListaCreditos reads in loadData.
												intent.putExtra("client_id", arrayList.get(position).getIdCliente());
												startActivity(intent);
											});
											recyclerView.setAdapter(adapter);
											// The snapshot is taken only when the response has at
											// least one client; filter reads it.
											arrayListFull = new ArrayList<>(arrayList);
										} else {
											recyclerView.setAdapter(new AdapterControl());
											Toast.makeText(ActivityHisAboClientes.this.getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
										}
									} else {
										// The HTTP call succeeded but the server set status to
										// false, so its own message replaces the spinner in the
										// same dialog.
										dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
										dialog.setContentText(response.body().getMessage());
										dialog.setConfirmText(getString(R.string.btn_aceptar));
									}
								}
							} else {
								// A 401 means the token is no longer accepted. Confirming clears
								// the task stack with finishAffinity and starts MainActivity.
								if(response.code() == 401){
									dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
									dialog.setContentText(getString(R.string.expired_session));
									dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
										alertDialog.dismiss();
										finishAffinity();
										startActivity(new Intent().setClass(ActivityHisAboClientes.this.getApplicationContext(), MainActivity.class));
									});
								} else {
									dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
									dialog.setContentText(getString(R.string.connction_error));
									dialog.setConfirmText(getString(R.string.btn_aceptar));
								}
							}
						}
						
						@Override
						public void onFailure(Call<ArrayClient> call, Throwable t){
							// Network or parsing failures leave the dialog open as an error with
							// an accept button.
							dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
							dialog.setContentText(getString(R.string.connction_error));
							dialog.setConfirmText(getString(R.string.btn_aceptar));
						}
					});
		} catch(Exception error){
			error.printStackTrace();
		}
	}
	
	// Keeps the clients whose first or last name contains the (lower-case) text
	private void filter(String text){
		try{
			ArrayList<Client> arrayListFilter = new ArrayList<>();
			for(Client item : arrayListFull){
				if(item.getNombre().toLowerCase().contains(text) || item.getApellido().toLowerCase().contains(text)){
					arrayListFilter.add(item);
				}
			}
			adapter.filterArrayList(arrayListFilter);
			// arrayList is replaced to match the adapter, so a click at position n opens the
			// client shown at n. For example, if the full list holds Ana, Luis and Andrés and only
			// first names match "an", arrayList becomes [Ana, Andrés] and position 1 gives
			// Andrés's id.
			arrayList = new ArrayList<>(arrayListFilter);
		} catch(Exception error){
			error.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_buscar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item){
		// Home closes the screen. Selecting the search item attaches the text listener to its
		// action view, and both cases end at super.
		switch(item.getItemId()){
			case android.R.id.home: {
				onBackPressed();
				break;
			}
			case R.id.app_bar_search: {
				SearchView searchView = (SearchView) item.getActionView();
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
					@Override
					public boolean onQueryTextSubmit(String query){
						return false;
					}
					
					@Override
					public boolean onQueryTextChange(String newText){
						// The query is lower-cased to match the lower-cased names in filter.
						// Returning false leaves the default handling to the SearchView.
						filter(newText.toLowerCase());
						return false;
					}
				});
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
}
