/*
 * Runs the collector's home screen: it links to the main sections, keeps the route's permissions
 * current and, when allowed, reports the device location. Permissions are fetched from the API in
 * loadPermission on creation, on swipe to refresh and on every restart. A successful answer with a
 * true status is stored in SessionManager, and then initLocation decides whether to start
 * EasyWayLocation. Each location delivered through currentLocation is written to Firebase by
 * updateLocation, and leaving the screen ends the updates. A Play in-app review is also requested
 * on each creation.
 */
package com.elnono.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.R;
import com.elnono.abono.home.ActivityAbonoHome;
import com.elnono.api.ApiAdapter;
import com.elnono.cliente.listar.ActivityClienteListar;
import com.elnono.configuracion.home.ActivityConfigurarHome;
import com.elnono.credito.home.ActivityCreditoHome;
import com.elnono.cuadre_recaudador.home.ActivityConsultasHome;
import com.elnono.gastos.home.ActivityGastoHome;
import com.elnono.models.PermissionResponse;
import com.elnono.models.firebase.ModelLocalization;
import com.elnono.system.AppUtils;
import com.elnono.system.PermissionManager;
import com.elnono.system.RemoteConfig;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.elnono.utilidades.ActivityUtilidadesHome;
import com.example.easywaylocation.EasyWayLocation;
import com.example.easywaylocation.Listener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.orhanobut.logger.Logger;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityHome extends AppCompatActivity implements Listener {

    /**
     * Holds the session values read for admin mode, route data and permissions, and receives the
     * permissions fetched from the API.
     */
    private SessionManager manager;
    private TextView tvNombre;
    private PermissionManager permissionManager;
    private EasyWayLocation easyWayLocation;
    private DatabaseReference mDatabase;
    /**
     * Update interval read from RemoteConfig and passed to LocationRequest.setInterval, which
     * takes milliseconds.
     */
    private long interval;
    private String idDevice, nameDevice, collectorNumber, routeId, locationInfo;
    private SwipeRefreshLayout refreshLayout;
    ReviewManager reviewManager;
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to this screen's views.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        manager = new SessionManager(this);
        // Only admin edit mode shows an up arrow; a collector leaves this screen through the exit
        // item or back, both of which end in exit().
        if (manager.getEditAdminStatus()) {
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_home);
        setTitle(getString(R.string.title_activity_home));
        loadControls();
    }


    private void loadControls() {
        reviewManager = ReviewManagerFactory.create(this);
        permissionManager = new PermissionManager() {
        };
        // Permissions are requested up front; initLocation asks again later if location access is
        // still missing when tracking is due.
        permissionManager.checkAndRequestPermissions(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        interval = RemoteConfig.getIntervalLocation();
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(interval);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Location is only configured here; updates begin in initLocation once the fetched
        // permissions allow them.
        easyWayLocation = new EasyWayLocation(this, mLocationRequest, false, this);
        routeId = manager.getRouteId();
        collectorNumber = manager.getCollectorUser();
        // Device id and name are read once and sent with every stored location.
        idDevice = AppUtils.getDeviceId(this);
        nameDevice = AppUtils.getDeviceName();

        tvNombre = findViewById(R.id.tvHomeNombreRuta);
        refreshLayout = findViewById(R.id.swRefreshHome);

        findViewById(R.id.cardViewHomeClientes).setOnClickListener(view -> {
            try {
                startActivity(new Intent(getApplicationContext(), ActivityClienteListar.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.cardViewHomeCreditos).setOnClickListener(view -> {
            try {
                startActivity(new Intent(getApplicationContext(), ActivityCreditoHome.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.cardViewHomeAbonos).setOnClickListener(view -> {
            try {
                startActivity(new Intent(getApplicationContext(), ActivityAbonoHome.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.cardViewHomeGastos).setOnClickListener(view -> {
            try {
                startActivity(new Intent(getApplicationContext(), ActivityGastoHome.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.cardViewHomeConsultas).setOnClickListener(view -> {
            try {
                startActivity(new Intent(getApplicationContext(), ActivityConsultasHome.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.cardViewHomeUtilidades).setOnClickListener(view -> {
            try {
                startActivity(new Intent(getApplicationContext(), ActivityUtilidadesHome.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.cardViewHomeConfigurar).setOnClickListener(view -> {
            try {
                startActivity(new Intent(getApplicationContext(), ActivityConfigurarHome.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Swipe to refresh re-fetches only the permissions; the route name shown is not reloaded.
        refreshLayout.setOnRefreshListener(this::loadPermission);
        loadData();
        loadReview();
    }

    private void loadReview() {

        // A failed review request is only logged, and a successful one launches the dialog without
        // acting on its result.
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // The result of the review flow is ignored
                });
            } else {
                Logger.d(task.getException());
            }
        });
    }

    private void loadData() {
        // Route name and city are joined with one space, so route "R1" in city "X" shows "R1 X".
        tvNombre.setText(String.format("%s %s", manager.getRouteName(), manager.getRouteCity()));
        loadPermission();
    }

    private void loadPermission() {
        try {
            // The spinner is stopped right away, before the request completes, so it never
            // reflects the network wait.
            refreshLayout.setRefreshing(false);
            ApiAdapter.getApiService().ROUTE_PERMISSION(Token.getTokenCollector(this), routeId).enqueue(new Callback<PermissionResponse>() {
                @Override
                public void onResponse(@NonNull Call<PermissionResponse> call, @NonNull Response<PermissionResponse> response) {
                    // A failed call, an empty body or a false status keeps the permissions already
                    // stored and starts no tracking.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isStatus()) {

                            // The nine values are saved before initLocation runs, because
                            // initLocation reads the location permission back from the session.
                            manager.setPermissions(response.body().getClient(),
                                    response.body().getCredit(),
                                    response.body().getPayment(),
                                    response.body().getExpenses(),
                                    response.body().getEnterExpense(),
                                    response.body().getCollector(),
                                    response.body().getLocation(),
                                    response.body().getState(),
                                    response.body().getHistoryExpense());
                            initLocation();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PermissionResponse> call, @NonNull Throwable t) {
                    // Network failures are only printed; the stored permissions stay as they were.
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracking starts only when not in admin edit mode, when the route's location permission is
     * exactly "1" and when the OS location permission is granted. Without the OS permission it
     * asks for it again and waits for the next call.
     */
    public void initLocation() {
        String permissionLocation = manager.getPermissionLocation();
        if (!manager.getEditAdminStatus()) {
            if (permissionLocation.equals("1")) {
                if (AppUtils.permissionLocationIsGranted(this)) {
                    easyWayLocation.startLocation();
                } else {
                    permissionManager.checkAndRequestPermissions(this);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both handled items fall through to the superclass call, so its result is what the menu
        // receives.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.itemHomeSalir:
                exit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Admin mode clears the collector token and closes at once; otherwise a confirmation dialog
     * does both, and the screen stays open until that dialog is accepted.
     */
    private void exit() {
        try {
            if (manager.getEditAdminStatus()) {
                manager.clearCollectorToken();
                finish();
            } else {
                dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                dialog.setContentText(getString(R.string.app_exit));
                dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                    dialog.dismiss();
                    manager.clearCollectorToken();
                    finish();
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // However the screen ends (back, the exit item or the system), the updates end with it.
        easyWayLocation.endUpdates();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen re-fetches the permissions, which can restart tracking
        // through initLocation.
        loadPermission();
    }

    @Override
    public void onBackPressed() {
        // Back always stops location updates first and then goes through exit() instead of the
        // default back behavior, so a collector must confirm before the screen closes.
        easyWayLocation.endUpdates();
        exit();
    }

    @Override
    public void currentLocation(Location location) {
        // Positions from a mock provider are dropped, so only real fixes reach Firebase.
        if (!location.isFromMockProvider()) {
            updateLocation(location);
        }
    }

    @Override
    public void locationOn() {

    }

    @Override
    public void locationCancelled() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 5 are handed to EasyWayLocation; others are ignored here.
        if (requestCode == 5) {
            easyWayLocation.onActivityResult(resultCode);
        }
    }

    private void updateLocation(Location location) {
        try {
            // Integer.parseInt throws on a non-numeric collector number; the catch then prints it
            // and nothing is written.
            ModelLocalization model = new ModelLocalization(
                    Integer.parseInt(collectorNumber),
                    idDevice,
                    nameDevice,
                    location.getLatitude(),
                    location.getLongitude(),
                    AppUtils.getDateDevice());

            // setValue overwrites the node at location/<collector number>/<device id>, so each
            // device of a collector keeps only its latest position; collector 12 on device abc
            // lands at location/12/abc.
            mDatabase.child("location")
                    .child(String.valueOf(model.getNumberCollector()))
                    .child(model.getIdDevice())
                    .setValue(model);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
