/*
 * Credit section menu screen. It applies the stored theme, shows the up arrow, and wires four
 * buttons that each start another credit activity. The up item on the action bar behaves like the
 * system back action.
 */
package com.elnono.credito.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elnono.R;
import com.elnono.credito.Listar_clientes.ActivityCreditoLista;
import com.elnono.credito.historial.CreditosHistorialActivity;
import com.elnono.credito.listar_creditos.ActivityCreditoDia;
import com.elnono.credito.status.ActivityCreditoEstado;
import com.elnono.theme.Theme;

import java.util.Objects;

public class ActivityCreditoHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, so the inflated
        // layout picks it up.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credito_home);
        setTitle(R.string.title_activity_lista_creditos);
        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException at startup if the applied theme provides no action bar,
        // instead of failing later in setDisplayHomeAsUpEnabled.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {
        findViewById(R.id.btnCreditoRegistrar).setOnClickListener(view -> startActivity(new Intent().setClass(getApplicationContext(), ActivityCreditoLista.class)));
        findViewById(R.id.btnCreditoRegistrados).setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), ActivityCreditoDia.class)));
        findViewById(R.id.btnCreditoStatus).setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), ActivityCreditoEstado.class)));
        findViewById(R.id.btnCreditoHistorial).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), CreditosHistorialActivity.class);
            // The history screen gets an empty "date" extra, the same value the credit-day screen
            // sends from its overflow item.
            intent.putExtra("date", "");
            startActivity(intent);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow only goes back, so it returns to whatever screen opened this one.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
