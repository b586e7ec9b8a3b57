/*
 * Fixed Compose colors for the theme. Each is built once at class load from a packed ARGB literal
 * and exposed both as a public constant and through a matching getter.
 */
package com.lanlevia.dali.ui.activity.ui.theme;

import androidx.compose.ui.graphics.ColorKt;

public abstract class ThemeColors {

    /**
     * ColorKt.Color hands the color back in Compose's packed long form, which is why every field
     * is a long and not a Color object.
     */
    public static final long Primary = ColorKt.Color(0xFFD0BCFFL);
    public static final long PrimaryVariant = ColorKt.Color(0xFFCCC2DCL);
    public static final long OnPrimary = ColorKt.Color(0xFF7D5260L);
    public static final long Secondary = ColorKt.Color(0xFFEFB8C8L);

    public static final long Background = ColorKt.Color(0xFF6650A4L);
    public static final long Surface = ColorKt.Color(0xFF625B71L);
    public static final long getOnPrimary() {
        return OnPrimary;
    }

    public static final long getSecondary() {
        return Secondary;
    }

    public static final long getBackground() {
        return Background;
    }

    public static final long getPrimary() {
        return Primary;
    }

    public static final long getSurface() {
        return Surface;
    }

    public static final long getPrimaryVariant() {
        return PrimaryVariant;
    }
}
