/*
 * Acts as the payments menu: each of its five buttons opens another screen, and the up arrow goes
 * back. The date-history screen is started with an empty "date" extra, while the other four
 * screens get no extras.
 */
package com.elnono.abono.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elnono.R;
import com.elnono.abono.listar.ActivityAbonoListar;
import com.elnono.abono.registro_dia.ActivityAbonoDia;
import com.elnono.abono_historial.cliente.listar_clientes.ActivityHisAboClientes;
import com.elnono.abono_historial.fecha.ActivityAboHisFecha;
import com.elnono.multas.home.HomeMultasActivity;
import com.elnono.theme.Theme;

import java.util.Objects;

public class ActivityAbonoHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the chosen theme.
        setTheme(new Theme(this).getThemeCollector());
        setContentView(R.layout.activity_abono_home);
        setTitle("Abonos");
        // requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {
        View btnRegistroAbono = findViewById(R.id.btnAbonoRegistrar);
        View btnHomeAboRegistroDia = findViewById(R.id.btnAbonoRegistroDia);
        View btnHomeAboHistorial = findViewById(R.id.btnAbonoHistorial);
        View btnHomeAboHisFecha = findViewById(R.id.btnAbonoHistorialAbonos);
        View btnMultas = findViewById(R.id.btnMultas);
        // The Intents use the application context, but startActivity is called on this activity,
        // so each screen opens in this activity's task.
        btnRegistroAbono.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), ActivityAbonoListar.class)));
        btnHomeAboRegistroDia.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), ActivityAbonoDia.class)));
        btnHomeAboHistorial.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), ActivityHisAboClientes.class)));
        btnHomeAboHisFecha.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ActivityAboHisFecha.class);
            // An empty "date" extra is passed so the key is always present for the receiving
            // screen.
            intent.putExtra("date", "");
            startActivity(intent);
        });
        btnMultas.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), HomeMultasActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returns true to mark the up press as handled; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
