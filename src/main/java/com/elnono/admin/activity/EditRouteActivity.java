/*
 * Lets an admin edit the route stored in the session and save it to the server. onCreate reads the
 * route fields from SessionManager.getDataRoute() into member strings and fills the form. The save
 * menu item runs validateInformation, which copies the trimmed text back into those strings and,
 * if every check passes, calls saveInformation to send them with the admin token. When the server
 * reports success, managerSaved writes the new values back to the session and the activity
 * finishes with RESULT_OK. The route id and user are read once and never edited here.
 */
package com.elnono.admin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.admin.route.NuevaRutaActivity;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditRouteActivity extends AppCompatActivity {

	// Widgets
	private SweetAlertDialog dialog;
	/**
	 * Kept as members because validateInformation reads them back; the user field is a local in
	 * loadControls because it is only displayed.
	 */
	private TextInputEditText etName, etCity, etDepartment, etPass, etPhone, etCollector;

	// Variables
	private SessionManager manager;
	/**
	 * Hold the session values after loadData, then the trimmed form text after
	 * validateInformation; saveInformation and managerSaved send whatever these hold at that
	 * moment.
	 */
	private String routeName, routeCity, routeDepartment, routePass, routePhone, routeCollector;
	/**
	 * routeId identifies the route in the request, and routeUser is compared with the session's
	 * collector user in managerSaved.
	 */
	private String routeId, routeUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(new Theme(this).getThemeAdmin());
		setContentView(R.layout.activity_edit_route);
		setTitle("Editar información");

		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

		manager = new SessionManager(this);

		// Must follow setContentView, because loadData ends in loadControls, which looks up views
		// in the inflated layout.
		loadData();
	}

	private void loadData() {
		try {
			// A missing key makes getString throw JSONException, which the catch only logs, so
			// loadControls runs only when all eight keys are present.
			routeId = manager.getDataRoute().getString("route_id");
			routeName = manager.getDataRoute().getString("route_name");
			routeCity = manager.getDataRoute().getString("route_city");
			routeDepartment = manager.getDataRoute().getString("route_department");
			routeUser = manager.getDataRoute().getString("route_user");
			routePass = manager.getDataRoute().getString("route_pass");
			routePhone = manager.getDataRoute().getString("route_phone");
			routeCollector = manager.getDataRoute().getString("route_collector");

			loadControls();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadControls() {
		etName = findViewById(R.id.EditTextRouteName);
		etCity = findViewById(R.id.EditTextRouteCity);
		etDepartment = findViewById(R.id.EditTextRouteDepartment);
		TextInputEditText etUser = findViewById(R.id.EditTextRouteUser);
		etPass = findViewById(R.id.EditTextRoutePass);
		etPhone = findViewById(R.id.EditTextRoutePhone);
		etCollector = findViewById(R.id.EditTextRouteCollector);

		etName.setText(routeName);
		etCity.setText(routeCity);
		etDepartment.setText(routeDepartment);
		etUser.setText(routeUser);
		etPass.setText(routePass);
		etPhone.setText(routePhone);
		etCollector.setText(routeCollector);
	}

	private void saveInformation() {
		// The callbacks below reuse this one progress dialog and change its type, rather than
		// opening new dialogs.
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		dialog.setContentText(getString(R.string.processing));
		dialog.show();

		String token = Token.getTokenAdmin(this);

		// Argument order is token, id, name, city, department, pass, phone, collector; the route
		// user is not sent.
		Call<ApiResponse> call = ApiAdapter.getApiService().RUTA_EDITAR_INFORMACION
				(token, routeId, routeName, routeCity, routeDepartment, routePass, routePhone, routeCollector);

		call.enqueue(new Callback<ApiResponse>() {
			@Override
			public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

				if (response.isSuccessful()) {

					if (response.body() != null) {
						if (response.body().isStatus()) {

							// The session is updated before the success dialog appears, so the
							// stored route already matches what the server accepted when the
							// caller resumes.
							managerSaved(routeName, routeCity, routeDepartment, routePass, routePhone, routeCollector);

							dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							dialog.setContentText(response.body().getMessage());
							// Non-cancelable, so the only way out is the confirm button, which
							// sets RESULT_OK and finishes.
							dialog.setCancelable(false);
							dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
								setResult(Activity.RESULT_OK);
								sweetAlertDialog.dismiss();
								finish();
							});

						} else {
							dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
							dialog.setContentText(response.body().getMessage());
							dialog.setConfirmText(getString(R.string.btn_aceptar));
						}
					}

				} else {

					// A 401 means an expired session: finishAffinity closes this task's activities
					// and MainActivity is started fresh.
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
			public void onFailure(Call<ApiResponse> call, Throwable t) {
				// On a network failure the screen closes after confirmation, whereas an error
				// response other than 401 leaves the form open for another try.
				t.printStackTrace();

				dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
				dialog.setContentText(getString(R.string.connction_error));
				dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
					sweetAlertDialog.dismiss();
					finish();
				});
			}
		});
	}

	/**
	 * Checks run in the order name, phone, collector, city, department, password; only the first
	 * failing field gets focus and an error, and nothing is sent until all pass.
	 */
	private void validateInformation() {
		routeName = Objects.requireNonNull(etName.getText()).toString().trim();
		routeCity = Objects.requireNonNull(etCity.getText()).toString().trim();
		routeDepartment = Objects.requireNonNull(etDepartment.getText()).toString().trim();
		routePass = Objects.requireNonNull(etPass.getText()).toString().trim();
		routePhone = Objects.requireNonNull(etPhone.getText()).toString().trim();
		routeCollector = Objects.requireNonNull(etCollector.getText()).toString().trim();

		if (routeName.isEmpty()) {
			etName.requestFocus();
			etName.setError(getString(R.string.complete_fields));

		} else if (routePhone.isEmpty()) {
			etPhone.requestFocus();
			etPhone.setError(getString(R.string.complete_fields));

		} else if (routeCollector.isEmpty()) {
			etCollector.requestFocus();
			etCollector.setError(getString(R.string.complete_fields));

		} else if (routeCity.isEmpty()) {
			etCity.requestFocus();
			etCity.setError(getString(R.string.complete_fields));

		} else if (routeDepartment.isEmpty()) {
			etDepartment.requestFocus();
			etDepartment.setError(getString(R.string.complete_fields));

		} else if (routePass.isEmpty()) {
			etPass.requestFocus();
			etPass.setError(getString(R.string.complete_fields));

		} else if (routePass.length() < 4) {
			etPass.requestFocus();
			etPass.setError("La contraseña debe contener 4 dígitos  y solo números");

		} else if (!NuevaRutaActivity.isInteger(routePass)) {
			etPass.requestFocus();
			etPass.setError("La contraseña debe contener solo números");

		} else {
			saveInformation();
		}
	}

	/**
	 * If the session holds a collector user equal to this route's user, that collector's stored
	 * password is replaced too; the route data is then saved with null in place of id and user.
	 */
	private void managerSaved(String name, String city, String department, String pass, String phone, String collector) {
		// si existe el cobrador y es el mismo que se va a actualizar la contraseña
		String cobrador = manager.getCollectorUser();
		if (!cobrador.isEmpty() && cobrador.equals(routeUser)) {
			manager.setCollectorPassword(pass);
		}

		manager.setDataRoute(null, name, city, department, null, pass, phone, collector);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_guardar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back and save validates; both cases then fall through to super.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.menuItemGuardar:
				validateInformation();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
