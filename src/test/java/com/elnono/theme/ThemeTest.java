/*
 * Checks, on the Robolectric application context, that Theme turns the codes stored through
 * SessionManager into style resource ids and sets SweetAlertDialog's dark flag. The collector side
 * is checked with and without stored values, the admin side with a known code and an unknown one.
 */
package com.elnono.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.R;
import com.elnono.system.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored theme code picks the style every screen applies, and the dark flag of the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedCodePicksStyleAndDarkMode() {
        SessionManager manager = new SessionManager(context);
        // Nothing stored: code 24 for both sides.
        assertEquals(R.style.AppTheme_INDIGO_BLACK, new Theme(context).getThemeCollector());
        // DARK_STYLE is static, so it is shared by every dialog; with nothing stored it is
        // expected to be false.
        assertFalse(SweetAlertDialog.DARK_STYLE);

        manager.setRouteTheme(3);
        manager.setRouteMode(true);
        int style = new Theme(context).getThemeCollector();
        assertEquals(R.style.AppTheme_DEEPPURPLE, style);
        assertTrue(SweetAlertDialog.DARK_STYLE);
        // Applying the style and reading colorPrimary from it checks that the style really
        // resolves to the deep purple color, not only that the right id came back.
        context.setTheme(style);
        TypedArray a = context.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        assertEquals(ContextCompat.getColor(context, R.color.primaryColorDeepPurple), a.getColor(0, 0));
        a.recycle();

        manager.setAdminTheme(40);
        assertEquals(R.style.AppTheme_BLUE_BLACK_ADMIN, new Theme(context).getThemeAdmin());
        manager.setAdminTheme(41);
        // Code 41 is expected to map to no style at all, so the result is 0.
        assertEquals(0, new Theme(context).getThemeAdmin());
    }
}
