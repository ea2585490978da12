/*
 * Holds one selectable theme as an immutable value: an integer code and three color resource ids.
 * ThemeView turns the ids into colors when it draws, and ThemeActivity sends the code to the
 * server when registering.
 */
package com.elnono.theme;

/**
 * Un tema de la lista: su codigo y sus tres colores (recursos de color).
 */
public class ThemeModel {
    private final int id;
    /**
     * These are resource ids, not ARGB values, so they must go through ContextCompat.getColor
     * before painting.
     */
    private final int primaryColor;
    private final int primaryDarkColor;
    private final int accentColor;

    public ThemeModel(int id, int primaryColor, int primaryDarkColor, int accentColor) {
        this.id = id;
        this.primaryColor = primaryColor;
        this.primaryDarkColor = primaryDarkColor;
        this.accentColor = accentColor;
    }

    public int getId() {
        return id;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public int getAccentColor() {
        return accentColor;
    }
}
