/*
 * Hosts the about screen. It picks one of two themes from the boolean "admin_mode" extra, then
 * inflates the layout and makes the action bar's home button navigate back.
 */
package com.elnono.configuracion.about;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elnono.R;
import com.elnono.theme.Theme;

import java.util.Objects;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Force admin theme or collector theme
        boolean isAdmin = getIntent().getBooleanExtra("admin_mode", true);
        if (isAdmin)
            setTheme(new Theme(this).getThemeAdmin());
        else
            setTheme(new Theme(this).getThemeCollector());
        setContentView(R.layout.activity_about);
        setTitle(R.string.about);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws here if the applied theme gives the activity no action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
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
