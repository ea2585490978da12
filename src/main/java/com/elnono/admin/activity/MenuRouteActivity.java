/*
 * Shows the management menu for one route chosen by an administrator, reading the route's fields
 * from SessionManager and optional extras from the launching Intent, then binding each button to a
 * screen or a server call. The server actions (route count, admin change, route deletion, payment
 * date) go through ApiAdapter with Retrofit callbacks that all reuse the single dialog field,
 * turning one progress dialog into a success, server-message, expired-session or connection-error
 * state. Device locations are read once from Firebase Realtime Database under the route user's
 * node and listed in a dialog that opens Google Maps or deletes a device. Signing in with the
 * route's credentials stores a collector session and opens the home screen. When a child screen
 * returns RESULT_OK, the data is reloaded and this screen later reports RESULT_OK to its own
 * caller.
 */
package com.elnono.admin.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.admin.adapters.AdapterDevice;
import com.elnono.admin.entrada_efectivo.home.ActivityEfectivoHome;
import com.elnono.admin.pay.HomePayActivity;
import com.elnono.api.ApiAdapter;
import com.elnono.home.ActivityHome;
import com.elnono.models.ApiResponse;
import com.elnono.models.Login;
import com.elnono.models.firebase.ModelLocalization;
import com.elnono.system.RemoteConfig;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orhanobut.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuRouteActivity extends AppCompatActivity {
    /**
     * Route fields are filled from SessionManager.getDataRoute in loadData; routeUser and
     * routePass are also the credentials signIn sends, and routeUser names the Firebase node.
     * routes, idAdmin and adminEmail come from Intent extras, falling back to "0", "0" and "nn"
     * when an extra is absent; fecha keeps the last date string built by selectDate.
     */
    private String routeName, routeCity, routeDepartment, routeUser, routePass, routePhone, routeCollector, routeId,
            emailLogin, routes, idAdmin, fecha, adminEmail;
    /**
     * Holds the session; its route data is cleared in onDestroy, so the route fields can only be
     * read while this screen exists.
     */
    private SessionManager manager;
    /**
     * Shared by every flow: each flow assigns a new dialog before it starts, and callbacks read
     * this field when they fire, so a late callback updates whichever dialog was assigned last.
     */
    private SweetAlertDialog dialog;
    /**
     * Today's day, zero-based month and year, captured in loadData and used only to open the date
     * picker on today.
     */
    private int dia, mes, anno;
    /**
     * One request code serves both the edit screen and the payment screen; onActivityResult never
     * tells them apart.
     */
    private final int requestCode = 1;
    /**
     * Filled by getLocalizations and cleared on every read; the adapter built in
     * viewMapLocalizations holds this same list, so adapter positions index straight into it.
     */
    private ArrayList<ModelLocalization> listDevice;
    /**
     * Points at location/<routeUser>; each child is one device keyed by its id, which removeDevice
     * uses to delete that child.
     */
    private DatabaseReference mDatabase;
    private RemoteConfig remoteConfig;
    /**
     * Set in loadControls by comparing the admin login email with fixed accounts; admin also lets
     * signIn go ahead when the route account is inactive.
     */
    private Boolean admin, adminDebug;
    /**
     * Becomes true once any child screen returns RESULT_OK and never goes back to false, so
     * onBackPressed then reports RESULT_OK.
     */
    private boolean refresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the inflated layout picks up the admin
        // theme.
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_menu_route);
        setTitle(getString(R.string.menu));
        // requireNonNull throws if the theme provides no action bar; the up arrow it enables is
        // handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        manager = new SessionManager(this);
        loadData();
    }

    /**
     * Reads the stored route fields and the launch extras, then binds the views; it runs again
     * from onActivityResult so edits made in a child screen show up here.
     */
    private void loadData() {
        try {
            // Each key is fetched through a fresh getDataRoute call; if any key is missing, the
            // JSONException skips loadControls entirely, so the buttons stay unbound.
            routeId = manager.getDataRoute().getString("route_id");
            routeName = manager.getDataRoute().getString("route_name");
            routeCity = manager.getDataRoute().getString("route_city");
            routeDepartment = manager.getDataRoute().getString("route_department");
            routeUser = manager.getDataRoute().getString("route_user");
            routePass = manager.getDataRoute().getString("route_pass");
            routePhone = manager.getDataRoute().getString("route_phone");
            routeCollector = manager.getDataRoute().getString("route_collector");
            // A missing extra gives "0" for routes and idAdmin and "nn" for adminEmail; these
            // prefill the count dialog, the admin dialog and the count dialog title.
            routes = getIntent().getStringExtra("route") != null ? getIntent().getStringExtra("route") : "0";
            idAdmin = getIntent().getStringExtra("id_admin") != null ? getIntent().getStringExtra("id_admin") : "0";
            adminEmail = getIntent().getStringExtra("admin_email") != null ? getIntent().getStringExtra("admin_email") : "nn";
            // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so mes is
            // passed on unchanged.
            final Calendar c = Calendar.getInstance();
            dia = c.get(Calendar.DAY_OF_MONTH);
            mes = c.get(Calendar.MONTH);
            anno = c.get(Calendar.YEAR);
            loadControls();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the device list and the Firebase reference on every call; setOnClickListener
     * replaces any earlier listener, so repeated calls after onActivityResult do not stack
     * handlers.
     */
    private void loadControls() {
        listDevice = new ArrayList<>();
        // The path uses routeUser, so a null route user from the session makes child() throw here.
        mDatabase = FirebaseDatabase.getInstance().getReference("location").child(routeUser);
        remoteConfig = new RemoteConfig();
        TextView textViewName = findViewById(R.id.textViewNameRoute);
        Button buttonAddAccounts = findViewById(R.id.buttonPay);
        Button buttonActive = findViewById(R.id.buttonActiveRoute);
        Button buttonDelete = findViewById(R.id.buttonDeleteRoute);
        Button buttonUpdateCant = findViewById(R.id.buttonCantRoutes);
        Button buttonChang = findViewById(R.id.buttonChangeAdmin);
        // The payment button is hidden when remote config turns payments off; startPay can still
        // be reached through the recharge prompts in signIn.
        if (!RemoteConfig.getPay()) {
            buttonAddAccounts.setVisibility(View.GONE);
        }

        try {
            // If the admin config has no email, emailLogin keeps its earlier value (null on first
            // load), and both comparisons below are then false because equals on a literal never
            // matches null.
            emailLogin = manager.getDataConfigAdmin().getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Accounts that get the extra administration options
        admin = ("owner@mail.example".equals(emailLogin));
        adminDebug = ("tester@mail.example".equals(emailLogin));

        Logger.d("ADMIN : " + admin + " DEBUG : " + adminDebug);
        Logger.d("EMAIL : " + adminEmail);
        // Activation, the route header, the count button and the admin-change button are shown to
        // the admin account only, and the delete button to the debug account only.
        buttonActive.setVisibility(admin ? View.VISIBLE : View.GONE);
        buttonDelete.setVisibility(adminDebug ? View.VISIBLE : View.GONE);
        textViewName.setVisibility(admin ? View.VISIBLE : View.GONE);
        buttonUpdateCant.setVisibility(admin ? View.VISIBLE : View.GONE);
        buttonChang.setVisibility(admin ? View.VISIBLE : View.GONE);

        // Joins the four route fields with spaces, e.g. id "7", name "North", city "Town",
        // department "Region" gives "7 North Town Region"; a null field prints as "null".
        textViewName.setText(String.format("%s %s %s %s", routeId, routeName, routeCity, routeDepartment));
        buttonAddAccounts.setOnClickListener(v -> {
            startPay();
        });
        buttonUpdateCant.setOnClickListener(v -> {
            alertCantRoute();
        });
        buttonChang.setOnClickListener(v -> {
            alertChangeAdmin();
        });
        // Started for a result so a RESULT_OK from the edit screen triggers a reload in
        // onActivityResult.
        findViewById(R.id.buttonEditRoute).setOnClickListener(v -> startActivityForResult(new Intent().setClass(v.getContext(), EditRouteActivity.class), requestCode));
        findViewById(R.id.buttonInformation).setOnClickListener(v -> {
            Intent intent = new Intent().setClass(this, ActivityInfoRuta.class);
            intent.putExtra("route_id", routeId);
            startActivity(intent);
        });
        // Logs in as the route's collector using the stored route user and password.
        findViewById(R.id.buttonModuleCobra).setOnClickListener(v -> signIn(routeUser, routePass));
        findViewById(R.id.buttonCashEntry).setOnClickListener(v -> {
            Intent intent = new Intent().setClass(this, ActivityEfectivoHome.class);
            intent.putExtra("route_id", routeId);
            startActivity(intent);
        });
        findViewById(R.id.buttonMovement).setOnClickListener(v -> {
            Intent intent = new Intent().setClass(this, MovementActivity.class);
            intent.putExtra("route_id", routeId);
            startActivity(intent);
        });
        findViewById(R.id.buttonTransaction).setOnClickListener(v -> {
        });
        findViewById(R.id.buttonViewLocalization).setOnClickListener(v -> getLocalizations());
        findViewById(R.id.buttonPermissions).setOnClickListener(v -> {
            Intent intent = new Intent().setClass(this, RoutePermissionActivity.class);
            intent.putExtra("route_id", routeId);
            startActivity(intent);
        });
        // Activation first asks for a date; deletion sends its request at once, with no
        // confirmation step.
        buttonActive.setOnClickListener(v -> selectDate());
        buttonDelete.setOnClickListener(v -> deleteRoute());
    }

    /**
     * Shows a progress dialog that cannot be dismissed, reads the device node once, and then hands
     * the rebuilt list to viewMapLocalizations.
     */
    private void getLocalizations() {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.progress_wait));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            ValueEventListener postListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // The progress dialog is dismissed first, so viewMapLocalizations can
                        // replace the shared dialog field with the list dialog.
                        dialog.dismiss();
                        listDevice.clear();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            // Only existing children are mapped; getValue fills ModelLocalization
                            // through Firebase's bean mapping from each device child.
                            if (postSnapshot.exists()) {
                                System.out.println(postSnapshot.getValue());
                                ModelLocalization device = postSnapshot.getValue(ModelLocalization.class);
                                listDevice.add(device);
                            }
                        }
                        viewMapLocalizations();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a read error the progress dialog becomes a message dialog showing the
                    // database error text, with an accept button to close it.
                    System.out.println(databaseError.getMessage());
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(databaseError.getMessage());
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            };
            // A single-value read, not a live listener, so later changes, including deletions made
            // through removeDevice, appear only after the button is pressed again.
            mDatabase.addListenerForSingleValueEvent(postListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With at least one device it shows a dialog holding a RecyclerView of devices; with an empty
     * list it only shows a toast.
     */
    private void viewMapLocalizations() {
        if (listDevice.size() > 0) {
            View v = LayoutInflater.from(this).inflate(R.layout.recycler_view_device, null);
            dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            RecyclerView recyclerView = v.findViewById(R.id.recyclerViewDevice);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(new AdapterDevice(listDevice, (clicked, position) -> {
                // Tapping the delete icon removes that device from Firebase and closes the dialog;
                // the local list is not updated, so the next read reflects the deletion.
                if (clicked.getId() == R.id.imageViewDeleteDevice) {
                    removeDevice(listDevice.get(position).getIdDevice());
                    dialog.dismiss();
                } else {
                    // With a single device the dialog closes before the map opens; with several it
                    // stays open so another device can be chosen on return.
                    if (listDevice.size() < 2) {
                        dialog.dismiss();
                    }
                    loadGoogleMap(listDevice.get(position));
                }
            }));
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            dialog.setTitleText("Dispositivos");
            dialog.setCustomView(v);
            dialog.setConfirmText(getString(R.string.btn_exit));
            dialog.show();
            // The window is sized after show(), to a fixed width of 900 pixels and a height that
            // wraps its content.
            Objects.requireNonNull(dialog.getWindow()).setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            Toast.makeText(this, R.string.msg_array_zero, Toast.LENGTH_LONG).show();
        }
    }

    private void loadGoogleMap(ModelLocalization model) {
        // Builds a geo URI that searches for the coordinates with the device name as label, e.g.
        // latitude 4.6, longitude -74.1 and name "Phone" give "geo:0,0?q=4.6,-74.1(Phone)".
        Uri mapUri = Uri.parse("geo:0,0?q=" + model.getDeviceLatitude() + "," + model.getDeviceLongitude() + "(" + model.getNameDevice() + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        // The explicit class name limits the intent to the Maps app; resolveActivity returns null
        // when that app or activity is not installed, and a toast is shown instead.
        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            Toast.makeText(this, "Se requiere de google maps", Toast.LENGTH_SHORT).show();
        }
    }

    private void removeDevice(String idDevice) {
        try {
            // removeValue deletes the device's node; the returned task is not observed, so success
            // or failure is never reported.
            mDatabase.child(idDevice).removeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void alertCantRoute() {
        EditText editText = new EditText(this);
        // In admin mode the input text is white, otherwise it uses the black_overlay color.
        if (manager.getAdminMode()) {
            editText.setTextColor(getResources().getColor(R.color.whiteTextColor));
        } else {
            editText.setTextColor(getResources().getColor(R.color.black_overlay));
        }
        // Prefilled with the count passed in the launch Intent, or "0" when none was passed.
        editText.setText(routes);
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Cantidad rutas para " + adminEmail)
                .setCustomView(editText)
                .setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    // The dialog is dismissed before sending; the text is only trimmed, so an
                    // empty field is sent as an empty string.
                    cantRoute(editText.getText().toString().trim());
                }).setCancelText(getString(R.string.btn_cancelar))
                .show();
    }

    /**
     * Sends the route id, the new count and the email from manager.getAdminEmail, which is not the
     * adminEmail shown in the dialog title, and reports the outcome in the shared dialog.
     */
    private void cantRoute(String cant) {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.saved));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            String email = manager.getAdminEmail();
            // enqueue runs asynchronously, and Retrofit on Android delivers the callbacks on the
            // main thread, so they can update the dialog directly.
            ApiAdapter.getApiService().RUTA_CANT(Token.getTokenAdmin(this), routeId, cant, email).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // HTTP success with status false still carries a server message, which
                            // is shown in a plain dialog; a null body leaves the progress dialog
                            // as it is.
                            if (response.body().isStatus()) {
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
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
                public void onFailure(@NonNull Call<ApiResponse> call, Throwable t) {
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    // On a network failure, confirming closes this screen rather than only the
                    // dialog.
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> finish());
                }
            });
        } catch (Exception e) {
            // Reached only if building the dialog or the call throws synchronously; it shows the
            // exception message in the dialog.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    private void startPay() {
        startActivityForResult(new Intent().setClass(this, HomePayActivity.class), requestCode);
    }

    /**
     * Prefills the input with the admin id from the launch extras ("0" when absent) and sends the
     * trimmed text through changeAdmin.
     */
    private void alertChangeAdmin() {
        EditText editText = new EditText(this);
        if (manager.getAdminMode()) {
            editText.setTextColor(getResources().getColor(R.color.whiteTextColor));
        } else {
            editText.setTextColor(getResources().getColor(R.color.black_overlay));
        }
        editText.setText(idAdmin);
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Administrador")
                .setCustomView(editText)
                .setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                    // changeAdmin runs before this dialog is dismissed; it replaces the shared
                    // dialog field, but this lambda dismisses its own dialog argument.
                    changeAdmin(editText.getText().toString().trim());
                    sweetAlertDialog.dismiss();
                }).setCancelText(getString(R.string.btn_cancelar))
                .show();
    }

    /**
     * Assigns the route to the admin id entered; unlike cantRoute, a successful change ends this
     * screen with RESULT_OK once the success dialog is confirmed.
     */
    private void changeAdmin(String admin) {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.saved));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            ApiAdapter.getApiService().CHANGE_ADMIN(Token.getTokenAdmin(this), routeId, admin).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                                    // RESULT_OK is set before finish so the caller's
                                    // onActivityResult sees it.
                                    setResult(RESULT_OK);
                                    sweetAlertDialog.dismiss();
                                    finish();
                                });
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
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
                public void onFailure(@NonNull Call<ApiResponse> call, Throwable t) {
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> finish());
                }
            });
        } catch (Exception e) {
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    /**
     * Deletes this route on the server; when that succeeds and the dialog is confirmed, the screen
     * closes with RESULT_OK.
     */
    private void deleteRoute() {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.saved));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            ApiAdapter.getApiService().ADMIN_DELETE_ROUTE(Token.getTokenAdmin(this), routeId).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    setResult(RESULT_OK);
                                    finish();
                                });
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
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
                public void onFailure(@NonNull Call<ApiResponse> call, Throwable t) {
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> finish());
                }
            });
        } catch (Exception e) {
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    /**
     * Sends the chosen date for this route through ADMIN_EDITAR_PAY; on success the screen stays
     * open and only the dialog changes.
     */
    private void activeRoute(String date) {
        try {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.saved));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            ApiAdapter.getApiService().ADMIN_EDITAR_PAY(Token.getTokenAdmin(this), routeId, date).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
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
                public void onFailure(@NonNull Call<ApiResponse> call, Throwable t) {
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> finish());
                }
            });
        } catch (Exception e) {
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    private void selectDate() {
        // The picker opens on today using the values captured in loadData.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            // DatePickerDialog months are zero-based; parts are not zero-padded, e.g. year Y,
            // month index 2 and day 5 give "Y-3-5".
            month = month + 1;
            fecha = year + "-" + month + "-" + dayOfMonth;
            activeRoute(fecha);
        }, anno, mes, dia);
        datePickerDialog.show();
    }

    /**
     * Logs in with the route's credentials and decides from the reply whether to open the
     * collector home, ask for a recharge, or show an error.
     */
    private void signIn(String user, String pass) {
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.progress_wait));
        dialog.show();
        try {
            // ApiAdapter.clearAPI runs before getApiService is called for the login request.
            ApiAdapter.clearAPI();
            DateFormat df = DateFormat.getDateTimeInstance();
            // The start time is formatted with the device locale's default date-time style, so its
            // text depends on the device settings.
            String dateStart = df.format(Calendar.getInstance().getTime());
            ApiAdapter.getApiService().LOGIN(user, pass, false, dateStart).enqueue(new Callback<Login>() {
                @Override
                public void onResponse(@NonNull Call<Login> call, @NonNull Response<Login> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                // An active account goes straight to setManager; an inactive one
                                // goes there only for the admin account, and everyone else gets
                                // the remote-config recharge message, whose button opens payment.
                                if (response.body().isAccountStatus()) {
                                    setManager(response);
                                } else {
                                    if (admin) {
                                        setManager(response);
                                    } else {
                                        dialog.changeAlertType(-1);
                                        dialog.setTitle(R.string.notice);
                                        dialog.setContentText(RemoteConfig.getMsgRecharge());
                                        dialog.setConfirmButton(getString(R.string.recargar), sweetAlertDialog -> {
                                            sweetAlertDialog.dismiss();
                                            startPay();
                                        });
                                    }
                                }
                            } else {
                                // Status false shows the server message; a null body or a
                                // non-success HTTP code shows the connection error, since this
                                // flow has no separate 401 branch.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Login> call, Throwable t) {
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(getString(R.string.connction_error));
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    /**
     * Saves the collector session (route id, token, user, name, city, biometric off) and then
     * compares the payment date with the server's current date before opening home.
     */
    private void setManager(Response<Login> response) {
        try {
            // Both dates come from the server as yyyy-MM-dd text; a string in another format
            // throws in parse, and the catch below only logs it, so the progress dialog stays up.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            if (response.body() != null) {
                manager.setRouteId(response.body().getId());
                manager.setCollectorToken(response.body().getToken());
                manager.setCollectorUser(routeUser);
                manager.setCollectorBiometric(false);
                manager.setRouteName(response.body().getNombre());
                manager.setRouteCity(response.body().getCiudad());
                Date pay = f.parse(response.body().getPay());
                Date currentDate = f.parse(response.body().getCurdate());
                if (currentDate != null) {
                    // Only a current date strictly after the payment date shows the recharge
                    // notice; on the same day after is false, so home opens right away.
                    if (currentDate.after(pay)) {
                        dialog.changeAlertType(-1);
                        dialog.setTitle(R.string.notice);
                        dialog.setContentText("No olvides recargar tu cuenta.");
                        dialog.setConfirmButton(getString(R.string.recargar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            startPay();
                        });
                        // Continuing without recharging applies the theme and opens home, the same
                        // as the path with no notice.
                        dialog.setCancelButton(getString(R.string.btn_continuar), sweetAlertDialog -> {
                            routeTheme(response.body().getTheme());
                        });
                    } else {
                        routeTheme(response.body().getTheme());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the theme number and sets route mode from it, e.g. theme 20 turns route mode on and
     * theme 19 turns it off; then it closes any open dialog and opens ActivityHome.
     */
    private void routeTheme(int theme) {
        try {
            manager.setRouteTheme(theme);
            if (theme > 19) {
                manager.setRouteMode(true);
            } else {
                manager.setRouteMode(false);
            }
            if (dialog != null) {
                // The dialog is dismissed before the next activity starts so it is not left
                // attached to this window.
                dialog.dismiss();
            }
            startActivity(new Intent().setClass(getApplicationContext(), ActivityHome.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once this screen is destroyed the stored route data is gone, so a new route must be
        // stored before this screen is opened again.
        manager.clearDataRoute();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK only if some child screen returned RESULT_OK during this visit.
        setResult(refresh ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed so it reports the same result as the back
            // button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadData();
            refresh = true;
        }
    }
}
