/*
 * Maps the brand colors onto Material 3 color roles and supplies one theme entry point. There are
 * two private schemes, light and dark, plus a public rounded-corner shape scale.
 * GuideMateWorldTheme picks a scheme from a flag and hands it, with the shapes and
 * GuideMateTypography, to MaterialTheme for all composables inside it. The dark scheme sets fewer
 * roles than the light one. Roles it leaves out, such as the error, tertiary and surface
 * containers, keep darkColorScheme's own defaults rather than brand colors.
 */
package com.example.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// ───────────────────────────────────────────────────────────────────
// Light scheme
// ───────────────────────────────────────────────────────────────────

private val GuideMateLightColorScheme = lightColorScheme(
    // Primary = terracotta (CTAs, brand CTA color).
    primary               = terracottaPrimary,
    onPrimary             = CardWhite,
    primaryContainer      = TerracottaContainer,
    onPrimaryContainer    = OnTerracottaContainer,

    // Secondary = charcoal navy (text, headers, primary interactive).
    secondary             = charcoalNavy,
    onSecondary           = CardWhite,
    secondaryContainer    = almondSurface,
    onSecondaryContainer  = charcoalNavy,

    // Tertiary = compass teal (map controls, accessories).
    tertiary              = CompassTeal,
    onTertiary            = CardWhite,
    tertiaryContainer     = AirportGreenContainer,
    onTertiaryContainer   = AirportGreen,

    // Warm cream background.
    background            = creamBackground,
    onBackground          = charcoalNavy,

    // Cards sit on the warm background with white surface.
    surface               = CardWhite,
    onSurface             = charcoalNavy,
    surfaceVariant        = almondSurface,
    onSurfaceVariant      = slateSecondary,

    outline               = warmBorder,
    outlineVariant        = warmBorder,

    error                 = ErrorCrimson,
    onError               = CardWhite,
    errorContainer        = ErrorContainerLight,
    onErrorContainer      = ErrorCrimson,

    // Surface container tones.
    surfaceContainerLowest  = CardWhite,
    surfaceContainerLow     = creamBackground,
    surfaceContainer        = almondSurface,
    surfaceContainerHigh    = sandHeader,
)


// ───────────────────────────────────────────────────────────────────
// Dark scheme — near-black, not pure black
// ───────────────────────────────────────────────────────────────────

private val GuideMateDarkColorScheme = darkColorScheme(
    primary               = TerracottaLight,
    onPrimary             = CharcoalDeep,
    primaryContainer      = TerracottaDark,
    onPrimaryContainer    = CardWhite,

    secondary             = sandHeader,
    onSecondary           = CharcoalDeep,
    secondaryContainer    = DarkSurfaceVariant,
    onSecondaryContainer  = DarkOnSurface,

    tertiary              = CompassTeal,
    onTertiary            = CharcoalDeep,

    background            = DarkBackground,
    onBackground          = DarkOnSurface,

    surface               = DarkSurface,
    onSurface             = DarkOnSurface,
    surfaceVariant        = DarkSurfaceVariant,
    onSurfaceVariant      = Color(0xFFB7C0CE),

    outline               = DarkBorder,
    outlineVariant        = DarkBorder,

    error                 = Color(0xFFF87171),
    onError               = CharcoalDeep,
)


// Rounded-corner scale, from extra small to extra large.
val GuideMateShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small      = RoundedCornerShape(10.dp),
    medium     = RoundedCornerShape(14.dp),
    large      = RoundedCornerShape(18.dp),
    extraLarge = RoundedCornerShape(24.dp),
)

/**
 * The darkTheme flag defaults to false and is not read from the system setting. A caller that
 * omits it always gets the light scheme, even on a device in dark mode. To follow the device, pass
 * the system's dark-mode state in explicitly.
 */
@Composable
fun GuideMateWorldTheme(
    darkTheme: Boolean = false,   // default LIGHT
    content: @Composable () -> Unit,
) {
    // Only the color scheme depends on the flag; the shapes and typography stay the same in both
    // modes. For example, darkTheme = true makes primary TerracottaLight and background
    // DarkBackground. Otherwise primary is terracottaPrimary and background is creamBackground.
    val colorScheme = if (darkTheme) GuideMateDarkColorScheme else GuideMateLightColorScheme

    // MaterialTheme supplies these values to everything inside content. Composables read them
    // through MaterialTheme.colorScheme, shapes and typography, so changing a scheme entry
    // restyles every screen that uses that role.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes      = GuideMateShapes,
        typography  = GuideMateTypography,
        content     = content,
    )
}
