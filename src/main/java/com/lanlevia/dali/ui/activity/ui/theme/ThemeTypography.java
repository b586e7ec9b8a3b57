/*
 * Builds one Material 3 Typography at class load and shares it through a static field and getter.
 * Its only non-null style uses the default font family at normal weight, 16 sp size, 24 sp line
 * height and 0.5 sp letter spacing.
 */
package com.lanlevia.dali.ui.activity.ui.theme;

import androidx.compose.material3.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

public abstract class ThemeTypography {
    public static final Typography typography;

    static {
        TextStyle t = new TextStyle(0, TextUnitKt.getSp(16), FontWeight.Companion.getNormal(), null, null, FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0.5), null, null, null, 0, null, null, null, 0, 0, TextUnitKt.getSp(24), null, null, null, 0, 0, null, 16645977, null);
        typography = new Typography(null, null, null, null, null, null, null, null, null, t, null, null, null, null, null, 32255, null);
    }
    public static final Typography getTypography() {
        return typography;
    }
}
