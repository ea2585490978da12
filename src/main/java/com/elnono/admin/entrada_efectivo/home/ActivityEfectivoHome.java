/*
 * Menu screen for a route's cash entries: its three buttons open the register, registered-list and
 * history screens, each receiving the route_id extra this screen was started with, unchanged. The
 * admin theme is applied in every case.
 */
package com.elnono.admin.entrada_efectivo.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elnono.R;
import com.elnono.admin.entrada_efectivo.historial.ActivityEfectivoHistorial;
import com.elnono.admin.entrada_efectivo.listar.ActivityEfectivoListar;
import com.elnono.admin.entrada_efectivo.registrar.ActivityEfectivoRegistrar;
import com.elnono.theme.Theme;

import java.util.Objects;

public class ActivityEfectivoHome extends AppCompatActivity {

    private String routeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate but before setContentView, so the layout is inflated with
        // the admin theme.
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_efectivo_home);
        setTitle("Efectivo");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {
        // Read once here; getStringExtra gives null when the caller sent no route_id, and that
        // null is passed on to each child screen.
        routeId = getIntent().getStringExtra("route_id");
        findViewById(R.id.btnEfectivoRegistrar).setOnClickListener(view -> {
            Intent intent = new Intent().setClass(this, ActivityEfectivoRegistrar.class);
            intent.putExtra("route_id", routeId);
            startActivity(intent);
        });
        findViewById(R.id.btnEfectivoRegistrado).setOnClickListener(view -> {
            Intent intent = new Intent().setClass(this, ActivityEfectivoListar.class);
            intent.putExtra("route_id", routeId);
            startActivity(intent);
        });
        findViewById(R.id.btnEfectivoHistorial).setOnClickListener(view -> {
            // The history screen treats a value of "route_id" as the collector's own history and
            // any other value as a route id for the admin endpoint.
            Intent intent = new Intent(getApplicationContext(), ActivityEfectivoHistorial.class);
            intent.putExtra("route_id", routeId);
            startActivity(intent);
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action-bar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
