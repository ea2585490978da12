/*
 * Maps the integer theme codes returned by SessionManager to Android style resources, and builds a
 * list of ThemeModel entries that pair codes with color resources. getThemeList covers codes 0 to
 * 19 only, each with three color ids, while getThemeId, called from Theme, turns any code from 0
 * to 40 into a style id. The private constants tie the two together, so a code's list position and
 * its switch case rest on the same number. Nothing is kept between calls; both methods are static
 * and build their result anew.
 */
package com.elnono.theme;

import com.elnono.R;

import java.util.ArrayList;

public class ThemeUtil {

    /**
     * Returns a fresh ArrayList on each call, so a caller may add, remove or reorder entries
     * without affecting anyone else's list. Entries are added in code order, so index equals code:
     * THEME_TEAL is 8 and lands at index 8, the ninth add. The _BLACK codes and code 40 are not
     * listed, so they are reachable only through getThemeId.
     */
    public static ArrayList<ThemeModel> getThemeList(){
        ArrayList<ThemeModel> themeList = new ArrayList<>();

        // Each entry takes the theme code, then the primary, primary-dark and secondary color
        // resource ids, in that order.
        themeList.add(new ThemeModel(THEME_RED, R.color.primaryColorRed, R.color.primaryDarkColorRed, R.color.secondaryColorRed));
        themeList.add(new ThemeModel(THEME_PINK, R.color.primaryColorPink, R.color.primaryDarkColorPink, R.color.secondaryColorPink));
        themeList.add(new ThemeModel(THEME_PURPLE, R.color.primaryColorPurple, R.color.primaryDarkColorPurple, R.color.secondaryColorPurple));
        themeList.add(new ThemeModel(THEME_DEEPPURPLE, R.color.primaryColorDeepPurple, R.color.primaryDarkColorDeepPurple, R.color.secondaryColorDeepPurple));
        themeList.add(new ThemeModel(THEME_INDIGO, R.color.primaryColorIndigo, R.color.primaryDarkColorIndigo, R.color.secondaryColorIndigo));
        themeList.add(new ThemeModel(THEME_BLUE, R.color.primaryColorBlue, R.color.primaryDarkColorBlue, R.color.secondaryColorBlue));
        themeList.add(new ThemeModel(THEME_LIGHTBLUE, R.color.primaryColorLightBlue, R.color.primaryDarkColorLightBlue, R.color.secondaryColorLightBlue));
        themeList.add(new ThemeModel(THEME_CYAN, R.color.primaryColorCyan, R.color.primaryDarkColorCyan, R.color.secondaryColorCyan));
        themeList.add(new ThemeModel(THEME_TEAL, R.color.primaryColorTeal, R.color.primaryDarkColorTeal, R.color.secondaryColorTeal));
        themeList.add(new ThemeModel(THEME_GREEN, R.color.primaryColorGreen, R.color.primaryDarkColorGreen, R.color.secondaryColorGreen));
        themeList.add(new ThemeModel(THEME_LIGHTGREEN, R.color.primaryColorLightGreen, R.color.primaryDarkColorLightGreen, R.color.secondaryColorLightGreen));
        themeList.add(new ThemeModel(THEME_LIME, R.color.primaryColorLime, R.color.primaryDarkColorLime, R.color.secondaryColorLime));
        themeList.add(new ThemeModel(THEME_YELLOW, R.color.primaryColorYellow, R.color.primaryDarkColorYellow, R.color.secondaryColorYellow));
        themeList.add(new ThemeModel(THEME_AMBER, R.color.primaryColorAmber, R.color.primaryDarkColorAmber, R.color.secondaryColorAmber));
        themeList.add(new ThemeModel(THEME_ORANGE, R.color.primaryColorOrange, R.color.primaryDarkColorOrange, R.color.secondaryColorOrange));
        themeList.add(new ThemeModel(THEME_DEEPORANGE, R.color.primaryColorDeepOrange, R.color.primaryDarkColorDeepOrange, R.color.secondaryColorDeepOrange));
        themeList.add(new ThemeModel(THEME_BROWN, R.color.primaryColorBrown, R.color.primaryDarkColorBrown, R.color.secondaryColorBrown));
        themeList.add(new ThemeModel(THEME_GRAY, R.color.primaryColorGray, R.color.primaryDarkColorGray, R.color.secondaryColorGray));
        themeList.add(new ThemeModel(THEME_BLUEGRAY, R.color.primaryColorBlueGray, R.color.primaryDarkColorBlueGray, R.color.secondaryColorBlueGray));
        // Unlike the nineteen entries above, this one passes primaryLightColorDark as its second
        // color id.
        themeList.add(new ThemeModel(THEME_DARK, R.color.primaryColorDark, R.color.primaryLightColorDark, R.color.secondaryColorDark));

        return themeList;
    }

    // Theme value.
    private static final int THEME_RED = 0;
    /**
     * Codes 0 to 19 follow the same order in which getThemeList adds its entries; every value must
     * stay a distinct compile-time constant, because they serve as switch case labels.
     */
    private static final int THEME_PINK = 1;
    private static final int THEME_PURPLE = 2;
    private static final int THEME_DEEPPURPLE = 3;
    private static final int THEME_INDIGO = 4;
    private static final int THEME_BLUE = 5;
    private static final int THEME_LIGHTBLUE = 6;
    private static final int THEME_CYAN = 7;
    private static final int THEME_TEAL = 8;
    private static final int THEME_GREEN = 9;
    private static final int THEME_LIGHTGREEN = 10;
    private static final int THEME_LIME = 11;
    private static final int THEME_YELLOW = 12;
    private static final int THEME_AMBER = 13;
    private static final int THEME_ORANGE = 14;
    private static final int THEME_DEEPORANGE = 15;
    private static final int THEME_BROWN = 16;
    private static final int THEME_GRAY = 17;
    private static final int THEME_BLUEGRAY = 18;
    private static final int THEME_DARK = 19;
    /**
     * Each _BLACK code is its base code plus 20, keeping the same color order: THEME_TEAL 8
     * becomes THEME_TEAL_BLACK 28, and THEME_DARK 19 becomes THEME_DARK_BLACK 39.
     */
    private static final int THEME_RED_BLACK = 20;
    private static final int THEME_PINK_BLACK = 21;
    private static final int THEME_PURPLE_BLACK = 22;
    private static final int THEME_DEEPPURPLE_BLACK = 23;
    private static final int THEME_INDIGO_BLACK = 24;
    private static final int THEME_BLUE_BLACK = 25;
    private static final int THEME_LIGHTBLUE_BLACK = 26;
    private static final int THEME_CYAN_BLACK = 27;
    private static final int THEME_TEAL_BLACK = 28;
    private static final int THEME_GREEN_BLACK = 29;
    private static final int THEME_LIGHTGREEN_BLACK = 30;
    private static final int THEME_LIME_BLACK = 31;
    private static final int THEME_YELLOW_BLACK = 32;
    private static final int THEME_AMBER_BLACK = 33;
    private static final int THEME_ORANGE_BLACK = 34;
    private static final int THEME_DEEPORANGE_BLACK = 35;
    private static final int THEME_BROWN_BLACK = 36;
    private static final int THEME_GRAY_BLACK = 37;
    private static final int THEME_BLUEGRAY_BLACK = 38;
    private static final int THEME_DARK_BLACK = 39;
    /**
     * Code 40 sits after the _BLACK block and has no base code in the list.
     */
    private static final int THEME_DARK_ADMIN = 40;

    /**
     * Package-private, so only classes in com.elnono.theme, such as Theme, can call it. A single
     * switch picks the style; a code outside 0 to 40, say -1 or 41, matches no case and the method
     * returns 0, Android's null resource id, rather than throwing. Because Theme passes in
     * whatever SessionManager returns, renumbering a constant changes which style an existing
     * stored value selects.
     */
    static int getThemeId(int theme){
        // Starting at 0 lets an unmatched code pass through the switch and reach the return
        // unchanged.
        int themeId = 0;
        switch (theme){
            case THEME_RED:
                themeId = R.style.AppTheme_RED;
                // Each case ends in break; without it a code would fall into the next case and be
                // overwritten, so 0 would end up with AppTheme_PINK instead of AppTheme_RED.
                break;
            case THEME_PINK:
                themeId = R.style.AppTheme_PINK;
                break;
            case THEME_PURPLE:
                themeId = R.style.AppTheme_PURPLE;
                break;
            case THEME_DEEPPURPLE:
                themeId = R.style.AppTheme_DEEPPURPLE;
                break;
            case THEME_INDIGO:
                themeId = R.style.AppTheme_INDIGO;
                break;
            case THEME_BLUE:
                themeId = R.style.AppTheme_BLUE;
                break;
            case THEME_LIGHTBLUE:
                themeId = R.style.AppTheme_LIGHTBLUE;
                break;
            case THEME_CYAN:
                themeId = R.style.AppTheme_CYAN;
                break;
            case THEME_TEAL:
                themeId = R.style.AppTheme_TEAL;
                break;
            case THEME_GREEN:
                themeId = R.style.AppTheme_GREEN;
                break;
            case THEME_LIGHTGREEN:
                themeId = R.style.AppTheme_LIGHTGREEN;
                break;
            case THEME_LIME:
                themeId = R.style.AppTheme_LIME;
                break;
            case THEME_YELLOW:
                themeId = R.style.AppTheme_YELLOW;
                break;
            case THEME_AMBER:
                themeId = R.style.AppTheme_AMBER;
                break;
            case THEME_ORANGE:
                themeId = R.style.AppTheme_ORANGE;
                break;
            case THEME_DEEPORANGE:
                themeId = R.style.AppTheme_DEEPORANGE;
                break;
            case THEME_BROWN:
                themeId = R.style.AppTheme_BROWN;
                break;
            case THEME_GRAY:
                themeId = R.style.AppTheme_GRAY;
                break;
            case THEME_BLUEGRAY:
                themeId = R.style.AppTheme_BLUEGRAY;
                break;
            case THEME_DARK:
                themeId = R.style.AppTheme_DARK;
                break;
            // Cases 20 to 39 repeat the color order of cases 0 to 19, each selecting the _BLACK
            // style of the same color.
            case THEME_RED_BLACK:
                themeId = R.style.AppTheme_RED_BLACK;
                break;
            case THEME_PINK_BLACK:
                themeId = R.style.AppTheme_PINK_BLACK;
                break;
            case THEME_PURPLE_BLACK:
                themeId = R.style.AppTheme_PURPLE_BLACK;
                break;
            case THEME_DEEPPURPLE_BLACK:
                themeId = R.style.AppTheme_DEEPPURPLE_BLACK;
                break;
            case THEME_INDIGO_BLACK:
                themeId = R.style.AppTheme_INDIGO_BLACK;
                break;
            case THEME_BLUE_BLACK:
                themeId = R.style.AppTheme_BLUE_BLACK;
                break;
            case THEME_LIGHTBLUE_BLACK:
                themeId = R.style.AppTheme_LIGHTBLUE_BLACK;
                break;
            case THEME_CYAN_BLACK:
                themeId = R.style.AppTheme_CYAN_BLACK;
                break;
            case THEME_TEAL_BLACK:
                themeId = R.style.AppTheme_TEAL_BLACK;
                break;
            case THEME_GREEN_BLACK:
                themeId = R.style.AppTheme_GREEN_BLACK;
                break;
            case THEME_LIGHTGREEN_BLACK:
                themeId = R.style.AppTheme_LIGHTGREEN_BLACK;
                break;
            case THEME_LIME_BLACK:
                themeId = R.style.AppTheme_LIME_BLACK;
                break;
            case THEME_YELLOW_BLACK:
                themeId = R.style.AppTheme_YELLOW_BLACK;
                break;
            case THEME_AMBER_BLACK:
                themeId = R.style.AppTheme_AMBER_BLACK;
                break;
            case THEME_ORANGE_BLACK:
                themeId = R.style.AppTheme_ORANGE_BLACK;
                break;
            case THEME_DEEPORANGE_BLACK:
                themeId = R.style.AppTheme_DEEPORANGE_BLACK;
                break;
            case THEME_BROWN_BLACK:
                themeId = R.style.AppTheme_BROWN_BLACK;
                break;
            case THEME_GRAY_BLACK:
                themeId = R.style.AppTheme_GRAY_BLACK;
                break;
            case THEME_BLUEGRAY_BLACK:
                themeId = R.style.AppTheme_BLUEGRAY_BLACK;
                break;
            case THEME_DARK_BLACK:
                themeId = R.style.AppTheme_DARK_BLACK;
                break;
            // This is the only case whose style name does not follow its constant's name: code 40
            // selects AppTheme_BLUE_BLACK_ADMIN.
            case THEME_DARK_ADMIN:
                themeId = R.style.AppTheme_BLUE_BLACK_ADMIN;
                break;
        }
        return themeId;
    }

}
