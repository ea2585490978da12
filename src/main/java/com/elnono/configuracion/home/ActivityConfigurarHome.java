/*
 * Serves as the collector's settings hub. loadControls wires buttons that open the name, password,
 * theme and about screens, that flip the stored print mode, and that start the biometric-login
 * switch. Stored choices go through the SessionManager created in loadControls. The biometric path
 * runs chcekBiometric to test device capability, then biometricCollector to confirm turning the
 * stored flag on or off. Both manager fields are assigned in loadControls, so no handler can use
 * them before onCreate has called it.
 */
package com.elnono.configuracion.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.R;
import com.elnono.configuracion.about.AboutActivity;
import com.elnono.configuracion.nombre.ActivityConfigurarNombre;
import com.elnono.configuracion.password.ActivityConfigurarPass;
import com.elnono.system.SessionManager;
import com.elnono.theme.Theme;
import com.elnono.theme.view.ThemeActivity;
import com.manojbhadane.QButton;

import java.util.Objects;

public class ActivityConfigurarHome extends AppCompatActivity {

    /**
     * Session store holding the print mode and the biometric flag, shared by every click handler.
     */
    private SessionManager manager;
    private BiometricManager biometricManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated from the
        // layout.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurar_home);
        setTitle("Configuraciones");
        ActionBar ab = getSupportActionBar();
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {
        manager = new SessionManager(this);
        QButton btnBiometric = findViewById(R.id.btnCollectorBiometric);
        biometricManager = BiometricManager.from(this);

        // When the session reports admin edit status the biometric button is hidden, though its
        // click listener below is still attached.
        if (manager.getEditAdminStatus())
            btnBiometric.setVisibility(View.GONE);

        btnBiometric.setOnClickListener(view -> chcekBiometric());

        findViewById(R.id.btnConfigurarNombre).setOnClickListener(view -> startActivity(new Intent().setClass(getApplicationContext(), ActivityConfigurarNombre.class)));
        findViewById(R.id.btnConfigurarPass).setOnClickListener(view -> startActivity(new Intent().setClass(getApplicationContext(), ActivityConfigurarPass.class)));

        View btnEditarTheme = findViewById(R.id.btnActualizarTheme);
        btnEditarTheme.setOnClickListener(view -> startActivity(new Intent().setClass(getApplicationContext(), ThemeActivity.class)));

        View btnAbout = findViewById(R.id.btnAbout);
        btnAbout.setOnClickListener(view -> {
            Intent about = new Intent().setClass(ActivityConfigurarHome.this, AboutActivity.class);
            // Passing false makes the about screen use the collector theme instead of its admin
            // default.
            about.putExtra("admin_mode", false);
            startActivity(about);
        });

        View btnImpresora = findViewById(R.id.btnImpresora);
        btnImpresora.setOnClickListener(v -> {
            // The flag simply flips on each tap: true becomes false with the Bluetooth message,
            // and false becomes true with the WebViewPrint message.
            if (manager.getTypePrint()) {
                manager.setTypePrint(false);
                Toast.makeText(this, "Configuración Bluetooth activada", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Configuración WebViewPrint activada", Toast.LENGTH_SHORT).show();
                manager.setTypePrint(true);
            }
        });
    }

    private void chcekBiometric() {
        // Only BIOMETRIC_SUCCESS leads on to the confirmation dialog. Each listed failure clears
        // the stored flag and shows its own message, so after a tap a device that cannot
        // authenticate is left with biometrics off. Any status not listed here falls through
        // without any action.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                biometricCollector();
                break;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                manager.setCollectorBiometric(false);
                toast(getString(R.string.biometric_no_hardware));
                break;

            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                manager.setCollectorBiometric(false);
                toast(getString(R.string.biometric_unavailable));
                break;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                manager.setCollectorBiometric(false);
                toast(getString(R.string.biometric_none_enrolled));
                break;
        }
    }

    private void biometricCollector() {
        // The prompt depends on the current flag: enabled shows a disable prompt and disabled
        // shows an enable prompt. The flag changes only when the user confirms; cancelling leaves
        // it unchanged.
        if (manager.getCollectorBiometric()) {
            new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setContentText(getString(R.string.desactivar_biometric))
                    .setCancelText(getString(R.string.btn_cancelar))
                    .setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                        manager.setCollectorBiometric(false);
                        sweetAlertDialog.dismiss();
                        toast("Desactivado correctamente.");
                    })
                    .show();
        } else {
            new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(R.string.active_biometric_title)
                    .setContentText(getString(R.string.active_biometric))
                    .setCancelText(getString(R.string.btn_cancelar))
                    .setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                        manager.setCollectorBiometric(true);
                        sweetAlertDialog.dismiss();
                        toast("Activado correctamente.");
                    })
                    .show();
        }
    }

    private void toast(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
