/*
 * Paints a ThemeModel over the view's full current size, reusing one Paint and resolving each
 * color resource on every draw. setTheme swaps the model and calls invalidate so the next onDraw
 * picks it up.
 */
package com.elnono.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Muestra los colores de un tema: el primario arriba, el oscuro y el de acento abajo.
 */
public class ThemeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ThemeModel theme;

    public ThemeView(Context context) {
        super(context);
    }

    public ThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTheme(ThemeModel theme) {
        this.theme = theme;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no theme set the view stays blank instead of failing on a null model.
        if (theme == null) return;
        int w = getWidth();
        int h = getHeight();
        paint.setColor(ContextCompat.getColor(getContext(), theme.getPrimaryColor()));
        // The float divisor keeps the split exact: for h = 100 the top band ends at 66.67, not 66.
        canvas.drawRect(0, 0, w, h * 2 / 3f, paint);
        paint.setColor(ContextCompat.getColor(getContext(), theme.getPrimaryDarkColor()));
        // For w = 300 the dark color covers x 0 to 150 and the accent covers 150 to 300, both from
        // the top band's edge down to h.
        canvas.drawRect(0, h * 2 / 3f, w / 2f, h, paint);
        paint.setColor(ContextCompat.getColor(getContext(), theme.getAccentColor()));
        canvas.drawRect(w / 2f, h * 2 / 3f, w, h, paint);
    }
}
