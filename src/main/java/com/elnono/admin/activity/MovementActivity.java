/*
 * Shows an admin the movement summary of one route for the day, week or month. The route id comes
 * from the intent extra "route_id". option holds the selected period and is shared by the radio
 * group listener and the swipe refresh, so a refresh repeats the current period. getMovement picks
 * the matching API call, shows a progress dialog and, on success, hands the Movement to setData,
 * which formats amounts with the default-locale NumberFormat. Errors reuse the same dialog, and a
 * 401 clears the task and returns to MainActivity.
 */
package com.elnono.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.admin.models.ArrayMovement;
import com.elnono.admin.models.Movement;
import com.elnono.api.ApiAdapter;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MovementActivity extends AppCompatActivity {

	/**
	 * Replaced on each getMovement call; callbacks read this field when they run, so they act on
	 * the most recently created dialog.
	 */
	private SweetAlertDialog dialog;
	private SwipeRefreshLayout refreshLayout;

	private TextView tvAbonoCantidad, tvAbonoTotal, tvCreditoCantidad, tvCreditoTotal, tvCreditoInteresFinal
			, tvCreditoNetoFinal, tvCreditoTotalFinal, tvCreditoMontoFinal, tvIntereses, tvCreditoNeto
			, tvGastoCantidad, tvGastoTotal, tvClienteCantidad, tvClienteTotal;

	/**
	 * Selected period: 0 is day, 1 is week and 2 is month; it starts at 0, so the first load is
	 * the day's movements.
	 */
	private int option;
	private String idRoute;
	private NumberFormat nf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(new Theme(this).getThemeAdmin());
		setContentView(R.layout.activity_movement);
		setTitle("Movimientos en la ruta");

		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

		loadControls();
	}

	private void loadControls() {
		option = 0;
		// Uses the device locale, e.g. 1500.75 shows as "1,500.75" with an English locale.
		nf = NumberFormat.getInstance(Locale.getDefault());
		// Passed to every request as is; it is null if the starting intent lacks the extra.
		idRoute = getIntent().getStringExtra("route_id");

		tvAbonoCantidad = findViewById(R.id.textViewAbonoCantidad);
		tvAbonoTotal = findViewById(R.id.textViewAbonoTotal);
		tvCreditoCantidad = findViewById(R.id.textViewCreditosCantidad);
		tvCreditoTotal = findViewById(R.id.textViewCreditosTotal);
		tvIntereses = findViewById(R.id.textViewCreditInteres);
		tvCreditoNeto = findViewById(R.id.textViewCreditNeto);
		tvCreditoTotalFinal = findViewById(R.id.textViewCreditosTotalFinal);
		tvCreditoMontoFinal = findViewById(R.id.textViewCreditosMontoFinal);
		tvCreditoInteresFinal = findViewById(R.id.textViewCreditInteresFinal);
		tvCreditoNetoFinal = findViewById(R.id.textViewCreditNetoFinal);
		tvGastoCantidad = findViewById(R.id.textViewGastosCantidad);
		tvGastoTotal = findViewById(R.id.textViewTotalGastos);
		tvClienteCantidad = findViewById(R.id.textViewClienteCantidad);
		tvClienteTotal = findViewById(R.id.textViewClienteTotal);
		refreshLayout = findViewById(R.id.swipeFreshMovement);

		// Refresh reloads whatever period option currently holds.
		refreshLayout.setOnRefreshListener(() -> getMovement(option));

		RadioGroup radioGroup = findViewById(R.id.radioGroupEvent);
		// option is set before the request so that later refreshes repeat the chosen period; an
		// unlisted button id changes nothing.
		radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {

			switch (i) {
				case R.id.radioButtonDay: {
					option = 0;
					getMovement(0);

				}
				break;

				case R.id.radioButtonWeek: {
					option = 1;
					getMovement(1);

				}
				break;

				case R.id.radioButtonMonth: {
					option = 2;
					getMovement(2);

				}
				break;
			}
		});

		getMovement(option);
	}

	private void getMovement(int option) {
		// The swipe spinner is stopped at once because the progress dialog below shows the loading
		// state instead.
		refreshLayout.setRefreshing(false);

		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		dialog.setContentText(getString(R.string.loading));
		dialog.show();
		// Stays null for any option other than 0, 1 or 2, and the method then returns without
		// enqueuing anything.
		Call<ArrayMovement> call = null;

		try {

			switch (option) {

				case 0: {
					call = ApiAdapter.getApiService().GET_MOVEMENT_DAY(Token.getTokenAdmin(this), idRoute);
				}
				break;

				case 1: {
					call = ApiAdapter.getApiService().GET_MOVEMENT_WEEK(Token.getTokenAdmin(this), idRoute);
				}
				break;

				case 2: {
					call = ApiAdapter.getApiService().GET_MOVEMENT_MONTH(Token.getTokenAdmin(this), idRoute);
				}
				break;
			}

			if (call == null) {
				return;
			}

			call.enqueue(new Callback<ArrayMovement>() {
				@Override
				public void onResponse(Call<ArrayMovement> call, Response<ArrayMovement> response) {

					if (response.isSuccessful()) {

						if (response.body() != null) {

							// A false status shows the server's own message instead of the data.
							if (response.body().getStatus()) {
								// The dialog is dismissed before setData, so the numbers appear
								// without an overlay.
								dialog.dismiss();

								setData(response.body().getMovements());
							} else {
								dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
								dialog.setContentText(response.body().getMessage());
								dialog.setConfirmText(getString(R.string.btn_aceptar));
							}
						} else {
							// A successful code with an empty body is reported as a connection
							// error.
							dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
							dialog.setContentText(getString(R.string.connction_error));
							dialog.setConfirmText(getString(R.string.btn_aceptar));
						}

					} else {

						if (response.code() == 401) {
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
				}

				@Override
				public void onFailure(Call<ArrayMovement> call, Throwable t) {
					t.printStackTrace();

					dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
					dialog.setContentText(getString(R.string.connction_error));
					dialog.setConfirmText(getString(R.string.btn_aceptar));
				}
			});

		} catch (Exception e) {
			// Anything thrown while building or enqueuing the call is shown through its exception
			// message in the same dialog.
			e.printStackTrace();

			dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
			dialog.setContentText(e.getMessage());
			dialog.setConfirmText(getString(R.string.btn_aceptar));
		}
	}

	/**
	 * Counts, the final credit total and the client total are shown as received. Every other
	 * amount goes through Double.parseDouble, which throws on null or non-numeric text.
	 */
	private void setData(Movement movements) {
		tvAbonoCantidad.setText(movements.getCantAbono());
		// For example, a total of "2500" is parsed to 2500.0 and shown as "2,500" in an English
		// locale, since NumberFormat drops the zero fraction.
		tvAbonoTotal.setText(nf.format(Double.parseDouble(movements.getTotalAbono())));

		tvCreditoCantidad.setText(movements.getCantCredito());
		tvCreditoTotal.setText(nf.format(Double.parseDouble(movements.getTotalCredito())));

		tvIntereses.setText(nf.format(Double.parseDouble(movements.getInteresesGenerado())));
		tvCreditoNeto.setText(nf.format(Double.parseDouble(movements.getCreditoNeto())));

		tvCreditoTotalFinal.setText(movements.getTotalCreditoFinal());
		tvCreditoMontoFinal.setText(nf.format(Double.parseDouble(movements.getMontoCreditoFinal())));
		tvCreditoInteresFinal.setText(nf.format(Double.parseDouble(movements.getInteresCreditoFinal())));
		tvCreditoNetoFinal.setText(nf.format(Double.parseDouble(movements.getMontoNetoFinal())));

		tvGastoCantidad.setText(movements.getCantGasto());
		tvGastoTotal.setText(nf.format(Double.parseDouble(movements.getTotalGasto())));

		tvClienteCantidad.setText(movements.getCantCliente());
		tvClienteTotal.setText(movements.getTotalCliente());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true here so the home press is handled without also passing it to super.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
