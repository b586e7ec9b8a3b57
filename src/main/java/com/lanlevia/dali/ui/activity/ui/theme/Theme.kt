/*
 * Chooses the Material 3 color scheme for the app's Compose content and wraps that content in
 * MaterialTheme with ThemeTypography's typography. On Android 12 and later, when dynamicColor is
 * set, it uses colors taken from the system wallpaper. Otherwise it uses one of the two fixed
 * schemes built from ThemeColors.
 */
package com.lanlevia.dali.ui.activity.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

// ThemeColors holds packed color values (longs), so each is wrapped in Color here.
val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = Color(ThemeColors.Primary.toULong()),
    secondary = Color(ThemeColors.PrimaryVariant.toULong()),
    tertiary = Color(ThemeColors.Secondary.toULong())
)

/**
 * Only the primary, secondary and tertiary slots are set, from Background, Surface and OnPrimary;
 * every other slot keeps the library's light defaults.
 */
val LightColorScheme: ColorScheme = lightColorScheme(
    primary = Color(ThemeColors.Background.toULong()),
    secondary = Color(ThemeColors.Surface.toULong()),
    tertiary = Color(ThemeColors.OnPrimary.toULong())

)

@Composable
fun DaliApp_AndroidTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // Branch order matters: the dynamic branch is tried first, so darkTheme picks a fixed scheme
    // only when dynamic color is off or the SDK is below S, e.g. dark mode on API 30 gives
    // DarkColorScheme.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The context is read from the composition here because the dynamic scheme functions
            // need it.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = ThemeTypography.typography,

        content = content
    )
}
