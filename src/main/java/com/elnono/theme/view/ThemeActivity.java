/*
 * Lets the signed-in user pick a theme from a four-column grid. A tap sends that theme's code to
 * the server while a progress dialog blocks the screen. Only a successful response whose body has
 * status true writes the code to the session and runs the saved step. Every other outcome turns
 * the same dialog into a message with an accept button. Subclasses change the style, the API call,
 * the session fields and the saved step through the four protected hooks.
 */
package com.elnono.theme.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;
import com.elnono.theme.ThemeModel;
import com.elnono.theme.ThemeUtil;
import com.elnono.theme.adapter.ThemeAdapter;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Selector de tema del cobrador. El tema elegido se registra en el servidor y, si lo acepta, se
 * guarda en la sesion igual que al iniciar sesion, para que cada pantalla lo aplique con setTheme.
 * ThemeActivityAdmin cambia solo el tema propio, el registro, lo que se guarda y el cierre.
 */
public class ThemeActivity extends AppCompatActivity {

    /**
     * Protected so a subclass's store can write to the same session. It is only set in
     * loadControls, so store must not run before onCreate.
     */
    protected SessionManager manager;
    private SweetAlertDialog dialog;
    private ArrayList<ThemeModel> themeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate and setContentView, or the views inflate with
        // the default theme.
        setTheme(themeStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        setTitle("Tema");
        loadControls();
    }

    private void loadControls() {
        // Throws if the applied style provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        manager = new SessionManager(this);

        themeList = ThemeUtil.getThemeList();
        RecyclerView recyclerView = findViewById(R.id.recyclerViewTheme);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // The click reports only a position, so the themeList field is kept to map it back to the
        // theme's code.
        recyclerView.setAdapter(new ThemeAdapter(themeList, (view, position) ->
                registrarTema(themeList.get(position).getId())));
    }

    private void registrarTema(int code) {
        // Kept in a field because the asynchronous callback later changes this same dialog instead
        // of opening a new one.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.processing));
        dialog.setCancelable(false);
        dialog.show();

        try {
            register(String.valueOf(code)).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    // Saving needs three things together: a 2xx response, a non-null body, and
                    // status true in that body.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                // store runs before saved because saved recreates or finishes the
                                // screen.
                                store(code);
                                dialog.dismiss();
                                saved(response.body().getMessage());
                            } else {
                                // Refused by the server: the dialog stays open with the server's
                                // own message.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    } else if (response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    protected int themeStyle() {
        return new Theme(this).getThemeCollector();
    }

    protected Call<ApiResponse> register(String code) {
        return ApiAdapter.getApiService().THEME_REGISTER(Token.getTokenCollector(this), code);
    }

    /**
     * Igual que en el inicio de sesion: mas de 19 es modo oscuro.
     */
    protected void store(int code) {
        manager.setRouteTheme(code);
        // For example, code 20 stores dark mode true and code 19 stores false.
        manager.setRouteMode(code > 19);
    }

    /**
     * Se vuelve a crear para mostrar el tema nuevo.
     */
    protected void saved(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        // The toast uses the application context so it outlives this instance, which recreate
        // destroys right after.
        recreate();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
