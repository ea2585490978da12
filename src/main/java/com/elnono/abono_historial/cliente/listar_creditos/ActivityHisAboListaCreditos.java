/*
 * Lists a client's credits for the payment history and opens the payments of the credit the user
 * taps. onCreate themes the screen; loadControls wires refresh, the list and the two toggle
 * buttons; and loadData reads the client id from the intent before the first loadJson. loadJson
 * fetches the shorter credit list and shows the "more" button, OnClickMas fetches the total list
 * and shows "less", and OnClickMenos goes back through loadJson. The payments screen is started
 * for a result, and onActivityResult reloads the short list when that screen reports a change.
 */
package com.elnono.abono_historial.cliente.listar_creditos;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.abono_historial.cliente.listar_abonos.ActivityHisAboListaAbonos;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ArrayCreditHistory;
import com.elnono.models.CreditHistory;
import com.elnono.system.AdapterControl;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityHisAboListaCreditos extends AppCompatActivity{
	
	/**
	 * Client id taken from the "client_id" extra that the client list sets. Every request here
	 * sends it together with the token.
	 */
	private String idCliente;
	/**
	 * Credits currently shown. The row click lambdas look up the credit id here by position, and
	 * each successful load replaces the list.
	 */
	private ArrayList<CreditHistory> arrayList;
	private SweetAlertDialog dialog;
	private AdapterListaCreditosHistorial adapter;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * After a successful non-empty load exactly one of these buttons is visible. It offers the
	 * list that is not currently shown.
	 */
	private Button buttonMas, buttonMenos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		setTheme(new Theme(ActivityHisAboListaCreditos.this).getThemeCollector());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_his_abo_lista_creditos);
		setTitle("Seleccione un crédito");
		loadControls();
	}
	
	private void loadControls(){
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		refreshLayout = findViewById(R.id.srAboHisCreditos);
		refreshLayout.setOnRefreshListener(this::loadJson);
		recyclerView = findViewById(R.id.rvHisAboCreditos);
		AdapterControl adapterControl = new AdapterControl();
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapterControl);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		buttonMas = findViewById(R.id.btnHisAboMas);
		buttonMenos = findViewById(R.id.btnHisAboMenos);
		loadData();
	}
	
	private void loadData(){
		// Read before loadJson because the request needs the id.
		idCliente = getIntent().getStringExtra("client_id");
		loadJson();
	}
	
	private void loadJson(){
		try{
			// The swipe spinner stops at once and the progress dialog shows the wait instead.
			refreshLayout.setRefreshing(false);
			dialog = new SweetAlertDialog(ActivityHisAboListaCreditos.this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setContentText(getString(R.string.msg_consulting));
			dialog.show();
			ApiAdapter
					.getApiService()
					.LISTA_CREDITOS_HISTORICO(Token.getTokenCollector(ActivityHisAboListaCreditos.this), idCliente)
					.enqueue(new Callback<ArrayCreditHistory>(){
						@Override
						public void onResponse(Call<ArrayCreditHistory> call, Response<ArrayCreditHistory> response){
							if(response.isSuccessful()){
								if(response.body() != null){
									if(response.body().isStatus()){
										dialog.dismiss();
										arrayList = new ArrayList<>(response.body().getCreditHistories());
										if(arrayList.size() > 0){
											// The short list is showing, so the button that
											// switches to the total history is offered.
											buttonMas.setVisibility(View.VISIBLE);
											buttonMenos.setVisibility(View.GONE);
											adapter = new AdapterListaCreditosHistorial(arrayList, (view, position) -> {
												Intent intent = new Intent(ActivityHisAboListaCreditos.this.getApplicationContext(), ActivityHisAboListaAbonos.class);
												intent.putExtra("CREDIT_ID", arrayList.get(position).getIdCredito());
												// onActivityResult does not check request code 2113;
												// it reacts only to the result code.
												startActivityForResult(intent, 2113);
											});
											recyclerView.setAdapter(adapter);
										} else {
											// An empty response restores the placeholder adapter
											// and leaves the buttons as they were.
											recyclerView.setAdapter(new AdapterControl());
											Toast.makeText(ActivityHisAboListaCreditos.this.getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
										}
									} else {
										dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
										dialog.setContentText(response.body().getMessage());
										dialog.setConfirmText(getString(R.string.btn_aceptar));
									}
								}
							} else {
								// A 401 means the session expired. Confirming clears the task
								// stack and starts MainActivity again.
								if(response.code() == 401){
									dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
									dialog.setContentText(getString(R.string.expired_session));
									dialog.setConfirmButton(getString(R.string.btn_aceptar), alertDialog -> {
										alertDialog.dismiss();
										finishAffinity();
										startActivity(new Intent().setClass(ActivityHisAboListaCreditos.this.getApplicationContext(), MainActivity.class));
									});
								} else {
									dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
									dialog.setContentText(getString(R.string.connction_error));
									dialog.setConfirmText(getString(R.string.btn_aceptar));
								}
							}
						}
						
						@Override
						public void onFailure(Call<ArrayCreditHistory> call, Throwable t){
							dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
							dialog.setContentText(getString(R.string.connction_error));
							dialog.setConfirmText(getString(R.string.btn_aceptar));
						}
					});
		} catch(Exception error){
			// If building or sending the request throws, the exception text goes into the dialog
			// created above.
			dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
			dialog.setContentText(error.getMessage());
			dialog.setConfirmText(getString(R.string.btn_aceptar));
		}
	}
	
	// Loads the full credit history of the client and swaps the "more" button for "less"
	public void OnClickMas(View view){
		try{
			dialog = new SweetAlertDialog(ActivityHisAboListaCreditos.this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setContentText(getString(R.string.msg_consulting));
			dialog.show();
			ApiAdapter
					.getApiService()
					.LISTA_CREDITOS_HISTORICO_TOTAL(Token.getTokenCollector(ActivityHisAboListaCreditos.this), idCliente)
					.enqueue(new Callback<ArrayCreditHistory>(){
						@Override
						public void onResponse(Call<ArrayCreditHistory> call, Response<ArrayCreditHistory> response){
							if(response.isSuccessful()){
								if(response.body() != null){
									if(response.body().isStatus()){
										dialog.dismiss();
										// Replaces the shared list, so row clicks resolve credits
										// from the total history.
										arrayList = new ArrayList<>(response.body().getCreditHistories());
										if(arrayList.size() > 0){
											buttonMas.setVisibility(View.GONE);
											buttonMenos.setVisibility(View.VISIBLE);
											// Same as the loadJson handler: it resolves the credit
											// id by position and opens the payments screen with
											// the same request code.
											adapter = new AdapterListaCreditosHistorial(arrayList, (v, position) -> {
												String idCredito = arrayList.get(position).getIdCredito();
												Intent intent = new Intent(ActivityHisAboListaCreditos.this.getApplicationContext(), ActivityHisAboListaAbonos.class);
												intent.putExtra("CREDIT_ID", idCredito);
												startActivityForResult(intent, 2113);
											});
											recyclerView.setAdapter(adapter);
										} else {
											recyclerView.setAdapter(new AdapterControl());
											Toast.makeText(ActivityHisAboListaCreditos.this.getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
										}
									} else {
										dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
										dialog.setContentText(response.body().getMessage());
										dialog.setConfirmText(getString(R.string.btn_aceptar));
									}
								}
							} else {
								// Here every unsuccessful HTTP code, 401 included, shows the
								// generic connection error instead of the expired-session flow.
								dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
								dialog.setContentText(getString(R.string.connction_error));
								dialog.setConfirmText(getString(R.string.btn_aceptar));
							}
						}
						
						@Override
						public void onFailure(Call<ArrayCreditHistory> call, Throwable t){
							dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
							dialog.setContentText(getString(R.string.connction_error));
							dialog.setConfirmText(getString(R.string.btn_aceptar));
						}
					});
		} catch(Exception error){
			dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
			dialog.setContentText(error.getMessage());
			dialog.setConfirmText(getString(R.string.btn_aceptar));
		}
	}
	
	/**
	 * Returning to the short list is a fresh loadJson, which also shows "more" and hides "less"
	 * again.
	 */
	public void OnClickMenos(View view){
		loadJson();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The payments screen returns RESULT_OK after a delete and 1 after an edit; the credit
		// totals changed, so the list reloads.
		if(resultCode == RESULT_OK || resultCode == 1){
			// The reload always uses the short list, even when the total list was showing before.
			loadJson();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item){
		// Home acts like back, and returning true marks the event as handled.
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
}
