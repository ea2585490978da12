/*
 * Shows a menu screen with two buttons: one opens the settlement history query
 * (ActivityCuadreFecha) and the other opens the current collector settlement
 * (ActivityCuadreRecaudador). The action bar Up arrow goes back through onBackPressed.
 */
package com.elnono.cuadre_recaudador.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elnono.R;
import com.elnono.cuadre_recaudador.actual.ActivityCuadreRecaudador;
import com.elnono.cuadre_recaudador.historico.ActivityCuadreFecha;
import com.elnono.theme.Theme;

import java.util.Objects;

public class ActivityConsultasHome extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultas_home);

        setTitle("Consultas");
        // requireNonNull throws at once if the applied theme provides no action bar, rather than
        // failing later on a null.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls(){
        findViewById(R.id.btnHistorialCuadre).setOnClickListener(v -> startActivity(new Intent()
                .setClass(this, ActivityCuadreFecha.class)));

        findViewById(R.id.btnCuadreRecaudador).setOnClickListener(v ->
                startActivity(new Intent(getApplicationContext(),
                        ActivityCuadreRecaudador.class)));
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
