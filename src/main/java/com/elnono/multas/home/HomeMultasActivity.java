/*
 * Shows the fines menu, whose two buttons open today's fine list and the fine history, while the
 * up arrow acts as back.
 */
package com.elnono.multas.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elnono.R;
import com.elnono.multas.historial.MultasHistorialActivity;
import com.elnono.multas.listar.MultasListarActivity;
import com.elnono.theme.Theme;

import java.util.Objects;

public class HomeMultasActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout is inflated with it.
        setTheme(new Theme(this).getThemeCollector());
        setContentView(R.layout.activity_home_multas);
        setTitle("Multas");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {
        // Each button starts its screen with a plain Intent that carries no extras.
        findViewById(R.id.btnMultaRegistroDia).setOnClickListener(view ->
                startActivity(new Intent(getApplicationContext(), MultasListarActivity.class)));
        findViewById(R.id.btnMultaHistorial).setOnClickListener(view ->
                startActivity(new Intent(getApplicationContext(), MultasHistorialActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; any other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
