/*
 * Splash screen that checks connectivity, loads Firebase Remote Config, picks the server host and
 * sends the user to a login screen. onCreate sets a full-screen layout and calls loadControls,
 * which wires the views and starts checkConnection. A connected device goes on to loadRemoteConfig
 * and getTokenFirebase; otherwise toastErrorInternet shows a retry button. Once fetchAndActivate
 * succeeds, loadData fills the static IP_VALUE and either opens one of two login activities after
 * a delay or shows a maintenance dialog.
 */
package com.elnono;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.admin.login.LoginAdminActivity;
import com.elnono.login.Login_cobrador;
import com.elnono.system.SessionManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MAIN ACTIVITY
 */
@SuppressLint("SetTextI18n")
public class MainActivity extends AppCompatActivity {
    /**
     * Public and static, and set only in loadData, so it stays null until a Remote Config fetch
     * has succeeded.
     */
    public static String IP_VALUE;
    /**
     * Assigned in loadRemoteConfig before loadData reads it, so loadData must only run from that
     * fetch callback.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Hidden while a load is in progress and shown after a connection or fetch failure so the user
     * can rerun checkConnection.
     */
    private Button btnCargar;
    private ProgressBar progressBar;
    private SweetAlertDialog dialog;
    /**
     * Holds the stored flags loadData reads: clean, manual IP, saved IP and user type.
     */
    private SessionManager manager;

    /**
     * Metodo principal de la clase
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        loadControls();
    }

    /**
     * Carga los componentes del layout
     */
    private void loadControls() {
        //LOGGER
        Logger.addLogAdapter(new AndroidLogAdapter());
        //MANAGER
        manager = new SessionManager(this);
        //ANALYTICS
        FirebaseAnalytics.getInstance(this);
        //VERSION
        TextView txtVersion = findViewById(R.id.textViewVersion);
        // With VERSION_NAME "4.8.2" this shows "Versión 4.8.2".
        txtVersion.setText(String.format("Versión %s", BuildConfig.VERSION_NAME));
        //PROGRESSBAR
        progressBar = findViewById(R.id.progressBar);
        //BUTTON
        btnCargar = findViewById(R.id.buttonCargar);
        // Starts hidden, and toastErrorInternet is the only place that shows it.
        btnCargar.setVisibility(View.GONE);
        // Each tap reruns the whole check, config fetch and token request.
        btnCargar.setOnClickListener(view -> checkConnection());
        //INIT REQUEST
        checkConnection();
    }

    /**
     * Verifica si hay conexón a internet
     */
    private void checkConnection() {
        // Resets the UI to the loading state so a retry looks the same as the first attempt.
        btnCargar.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        boolean network = connectState(this);
        if (network) {
            FirebaseAnalytics.getInstance(this);
            //GET REMOTE CONFIG VALUES
            loadRemoteConfig();
            //OBTENER TOKEN DE SESIÖN DE FIREBASE
            getTokenFirebase();
        } else {
            //ERROR INTERNET
            toastErrorInternet();
        }
    }

    /**
     * OBTIENE EL TOKEN DE SESIÓN DE FIREBASE
     */
    private void getTokenFirebase() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed token fetch is only logged and does not affect the Remote Config
                    // path, which runs on its own.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    Log.d(TAG, "Token de FCM obtenido");
                });
    }

    /**
     * OBTIENE LOS VALORES CONFIGURADOS EN REMOTE CONFIG
     */
    private void loadRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // Fetched values are cached for 800 seconds, so a retry within that window may reuse
            // the last activated values instead of contacting the server.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(800)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // Values from this XML resource apply to any key the server does not supply.
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // The listener is tied to this activity, so it is dropped if the activity stops before
            // the fetch completes.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    loadData();
                } else {
                    toastErrorInternet();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CARGA LOS DATOS CONFIGURADOS EN REMOTE CONFIG
     */
    private void loadData() {
        remoteConfig.getBoolean("clear_shared");
        // When the stored clean flag is set, all session data is wiped once and the flag is
        // cleared so the wipe doesn't repeat on the next launch.
        if (manager.getClean()) {
            manager.clearAll();
            manager.setClean(false);
        }
        // A manually entered IP overrides the remote host: with manual mode on, IP_VALUE takes the
        // saved address even when "host_name" holds another one.
        if (manager.getIPManual()) {
            IP_VALUE = manager.getDataIP();
        } else {
            IP_VALUE = remoteConfig.getString("host_name");
        }
        //CHECK STATUS
        if (remoteConfig.getBoolean("status")) {
            // Waits 1000 ms before moving on to a login screen; the timer's thread ends after it.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // A true user type opens LoginAdminActivity; false opens Login_cobrador.
                    if (manager.getTypeUser()) {
                        startActivity(new Intent().setClass(getApplicationContext(), LoginAdminActivity.class));
                    } else {
                        startActivity(new Intent().setClass(getApplicationContext(), Login_cobrador.class));
                    }
                    // Removes the splash from the back stack, so Back from the login screen does
                    // not return here.
                    finish();
                }
            }, 1000);
        } else {
            // A false "status" key means maintenance: loading stops and only the dialog remains.
            progressBar.setVisibility(View.GONE);
            dialog = new SweetAlertDialog(this, -1);
            dialog.setTitleText(getString(R.string.volver_pronto));
            dialog.setContentText(getString(R.string.prompt_maintenance));
            dialog.setConfirmButton(R.string.btn_aceptar, sweetDialog -> {
                dialog.dismiss();
                // Closes this activity and every activity below it in the same task, which exits
                // the app.
                finishAffinity();
            });
            dialog.show();
        }
    }

    /**
     * MUESTRA UN MENSAJE DE ERROR POR FALTA DE CONEXIÓN
     */
    private void toastErrorInternet() {
        // Shown both when there is no network and when the Remote Config fetch fails.
        Toast.makeText(this, "!No hay internet¡ \n Revisa tu conexión", Toast.LENGTH_LONG).show();
        // Swaps the spinner for the retry button.
        btnCargar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * COMPRUEBA SI EL DISPOSITIVO TIENE CONEXIÓN A INTERNET
     */
    private static boolean connectState(Context context) {
        NetworkInfo[] info;
        boolean state = false;
        try {
            ConnectivityManager connec = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns true as soon as any reported network is in the CONNECTED state; an empty
            // array leaves the result false.
            info = connec.getAllNetworkInfo();
            for (NetworkInfo anInfo : info)
                if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                    state = true;
                    break;
                }
        } catch (Exception ex) {
            // Any exception, such as a null manager, is reported as no connection.
            ex.printStackTrace();
        }
        return state;
    }
}
