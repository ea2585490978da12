/*
 * Shows the expenses menu and decides, from the stored session, which expense screens the user may
 * open. loadControls reads the admin flag and the enter-expense and expense-history permissions
 * from SessionManager. In admin mode it wires every button; otherwise it hides the buttons whose
 * permission is "0" and wires the rest. The button for listing recorded expenses is wired in every
 * case. The action bar up arrow returns through onBackPressed.
 */
package com.elnono.gastos.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elnono.R;
import com.elnono.gastos.actual.listar.ActivityGastoListar;
import com.elnono.gastos.actual.registrar.ActivityGastoRegistrar;
import com.elnono.gastos.general.GastoGeneralActivity;
import com.elnono.gastos.historial.ActivityGastoHistorial;
import com.elnono.system.SessionManager;
import com.elnono.theme.Theme;

import java.util.Objects;

public class ActivityGastoHome extends AppCompatActivity {

    Button btnExpenseEnter;
    private String  permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the inflated layout picks it up.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gasto_home);
        setTitle("Gastos");
        // requireNonNull throws if the applied theme gives no action bar, so the collector theme
        // must provide one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {

        SessionManager manager = new SessionManager(this);
        String permissionEnterExpense = manager.getPermissionEnterExpense();
        String permissionHistoryExpense = manager.getPermissionHistoryExpense();
        boolean editAdmin = manager.getEditAdminStatus();



        btnExpenseEnter = findViewById(R.id.btnGastoRegistrar);
        Button btnHistorialGeneral = findViewById(R.id.btnGastoHistorialGeneral);
        Button btnHistorial = findViewById(R.id.btnGastoHistorial);

        // Admin mode ignores both permission values: all three buttons are wired even when a
        // permission is "0".
        if(editAdmin){
            btnHistorialGeneral.setOnClickListener(view -> startActivity(new Intent().setClass(getApplicationContext(), GastoGeneralActivity.class)));
            btnHistorial.setOnClickListener(view -> {
                Intent intent = new Intent(getApplicationContext(),ActivityGastoHistorial.class);
                // The same empty "date" extra is sent in both branches, so the history screen
                // receives an identical intent whatever the role.
                intent.putExtra("date","");
                startActivity(intent);
            });
            btnExpenseEnter.setOnClickListener(view -> startActivity(new Intent().setClass(getApplicationContext(), ActivityGastoRegistrar.class)));

        }else{

            // Only the exact string "0" hides the button; any other value, such as "1", leaves it
            // visible and wired.
            if (permissionEnterExpense.equals("0")) {
                btnExpenseEnter.setVisibility(View.GONE);
            } else {
                btnExpenseEnter.setOnClickListener(view -> startActivity(new Intent().setClass(getApplicationContext(), ActivityGastoRegistrar.class)));
            }

            // One permission controls both history buttons, so they are always shown or hidden
            // together.
            if(permissionHistoryExpense.equals("0")){
                btnHistorial.setVisibility(View.GONE);
                btnHistorialGeneral.setVisibility(View.GONE);
            }else{
                btnHistorialGeneral.setOnClickListener(view -> startActivity(new Intent().setClass(getApplicationContext(), GastoGeneralActivity.class)));
                btnHistorial.setOnClickListener(view -> {
                    Intent intent = new Intent(getApplicationContext(),ActivityGastoHistorial.class);
                    intent.putExtra("date","");
                    startActivity(intent);
                });
            }
        }

        // Listing recorded expenses needs no permission and is set up after both branches, for
        // admins and collectors alike.
        findViewById(R.id.btnGastoRegistrados).setOnClickListener(view -> startActivity(new Intent().setClass(getApplicationContext(), ActivityGastoListar.class)));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
