/*
 * Edits the server address the app uses and a manual-address flag, both stored through
 * SessionManager. At start loadData shows the stored flag and address. Picking a preset from the
 * spinner copies it into the text field, and the two buttons switch the flag at once without a
 * save. OnClickGuardar checks the typed address with OkHttp's HttpUrl.parse, stores it, and
 * restarts at MainActivity with the task cleared.
 */
package com.elnono.configurar_ip;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.system.SessionManager;
import com.elnono.theme.Theme;

import java.util.Objects;

import okhttp3.HttpUrl;

public class ActivityConfiguracionIP extends AppCompatActivity
{
    private EditText etIP;
    private TextView tvEstado,tvConectado;
    private Spinner spinnerIP;
    private SessionManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate so the layout inflates with it.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_ip);
        setTitle("ElnoNo Configuración");

        loadControls();
    }

    private void loadControls()
    {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The manager must exist before the listeners and loadData, which both read it.
        manager = new SessionManager(this);

        etIP = findViewById(R.id.etConfiguracionIP);
        spinnerIP = findViewById(R.id.spinnerListaIP);
        Button buttonGuardar = findViewById(R.id.buttonIPManualActivar);
        Button buttonCancel = findViewById(R.id.buttonIPManualInactivar);
        tvEstado = findViewById(R.id.textViewEstadoIP);
        tvConectado = findViewById(R.id.textViewConectadoA);

        // The preset addresses come from the R.array.ip resource, and the spinner shows them in
        // that order.
        final String[] strings = getResources().getStringArray(R.array.ip);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item,  strings);
        spinnerIP.setAdapter(adapter);

        // Picking an entry from the preset list copies it into the text field, where it can still
        // be edited before saving. The spinner's own first call (position 0, not a pick) leaves
        // the stored IP that loadData shows.
        spinnerIP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Holds the last position acted on. For example, choosing entry 2 and then entry 0
            // copies entry 0, because picked is 2 at that point.
            private int picked = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == picked) return;
                picked = position;
                etIP.setText(spinnerIP.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // These buttons only store the flag and update the label; the typed address is not saved
        // here.
        buttonGuardar.setOnClickListener(v -> {
            manager.setIPManual(true);
            tvEstado.setText("ACTIVO");
        });

        buttonCancel.setOnClickListener(v -> {
            manager.setIPManual(false);
            tvEstado.setText("INACTIVO");
        });

        // Runs last because it needs both the views and the manager set up above.
        loadData();
    }

    private void loadData()
    {
        try
        {
            if(manager.getIPManual())
                tvEstado.setText("ACTIVO");
            else
                tvEstado.setText("INACTIVO");

            // The same stored address fills both the connected-to label and the editable field.
            tvConectado.setText(manager.getDataIP());
            etIP.setText(manager.getDataIP());
            etIP.requestFocus();
        }
        catch (Exception e)
        {
            // If reading the settings fails, the views keep their layout defaults.
            e.printStackTrace();
        }
    }

    /**
     * This is public and takes a View, which is the shape a layout onClick handler needs. An empty
     * field or an address that isn't http(s) is rejected and nothing is stored.
     */
    public void OnClickGuardar(View view)
    {
        String ip = etIP.getText().toString().trim();

        if(ip.isEmpty())
        {
            etIP.setError(getString(R.string.complete_fields));
            etIP.requestFocus();
            return;
        }
        // The API client can only be built on an http(s) address.
        if(HttpUrl.parse(ip) == null)
        {
            etIP.setError("Dirección no válida");
            etIP.requestFocus();
            return;
        }
        // The address is only stored after both checks pass.
        manager.setDataIP(ip);

        Toast.makeText(this, "IP Guardada.", Toast.LENGTH_SHORT).show();

        // finishAffinity closes every activity in this task, and MainActivity then starts fresh
        // after the save.
        finishAffinity();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The up arrow acts as back; other items go to the superclass.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }
}
