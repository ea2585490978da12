/*
 * Resolves the stored collector or admin theme code to a style id through ThemeUtil, first setting
 * SweetAlertDialog.DARK_STYLE from that side's mode.
 */
package com.elnono.theme;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.system.SessionManager;

public class Theme  {

    private final SessionManager manager;

    public Theme(Context context) {
        this.manager = new SessionManager(context);
    }

    public int getThemeCollector() {
        // DARK_STYLE is a static shared by the whole process, so whichever of the two getters ran
        // last decides its value.
        SweetAlertDialog.DARK_STYLE = manager.getRouteMode();
        return ThemeUtil.getThemeId(manager.getRouteTheme());
    }

    public int getThemeAdmin() {
        SweetAlertDialog.DARK_STYLE = manager.getAdminMode();
        return ThemeUtil.getThemeId(manager.getAdminTheme());
    }
}
