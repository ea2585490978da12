/*
 * Applies the admin theme before inflating the settings layout, then wires three buttons to their
 * screens. Only the data editor is started for a result, so its RESULT_OK can be handed up to this
 * screen's caller.
 */
package com.elnono.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elnono.R;
import com.elnono.theme.Theme;
import com.elnono.theme.view.ThemeActivityAdmin;

import java.util.Objects;

/**
 * Admin settings menu. Each button opens one screen; a RESULT_OK from the data editor is passed
 * back so the profile re-reads its fields.
 */
public class ConfigurationAdminActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_configuration_admin);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Configuración");
        loadControls();
    }

    private void loadControls() {
        // Request code 1 is never checked in onActivityResult; any RESULT_OK arriving there is
        // passed on.
        findViewById(R.id.buttonConfiguration).setOnClickListener(view ->
                startActivityForResult(new Intent().setClass(this, EditAdminActivity.class), 1));
        findViewById(R.id.buttonTheme).setOnClickListener(view ->
                startActivity(new Intent().setClass(this, ThemeActivityAdmin.class)));
        findViewById(R.id.buttonSecurity).setOnClickListener(view ->
                startActivity(new Intent().setClass(this, SecurityAdminActivity.class)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves this activity's result unset, so its caller sees the
        // default cancelled result.
        if (resultCode == RESULT_OK) setResult(RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar Up arrow behaves exactly like the Back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
