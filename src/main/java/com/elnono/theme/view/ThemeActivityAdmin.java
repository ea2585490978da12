package com.elnono.theme.view;

import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import retrofit2.Call;

/**
 * Elige el tema del modulo administrador: lo registra en el servidor y, si lo acepta, lo guarda en
 * la sesion y cierra la pantalla.
 */
public class ThemeActivityAdmin extends ThemeActivity {

    @Override
    protected int themeStyle() {
        return new Theme(this).getThemeAdmin();
    }

    @Override
    protected Call<ApiResponse> register(String code) {
        return ApiAdapter.getApiService().THEME_REGISTER_ADMIN(Token.getTokenAdmin(this), code);
    }

    /**
     * Igual que al iniciar sesion: un codigo mayor a 19 es modo oscuro.
     */
    @Override
    protected void store(int code) {
        manager.setAdminTheme(code);
        manager.setAdminMode(code > 19);
    }

    @Override
    protected void saved(String message) {
        finish();
    }
}
