/*
 * Builds the app's Material 3 type scale by starting from the default Typography and changing only
 * the font family of each of its fifteen styles. Sizes, weights, line heights and letter spacing
 * stay at the Material defaults. Display, headline and title styles get one bundled font, and body
 * and label styles get the other.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.example.R

/**
 * Each family wraps a single font resource, so every weight a style asks for is drawn from that
 * one file.
 */
private val Outfit = FontFamily(Font(R.font.outfit))
private val PlusJakartaSans = FontFamily(Font(R.font.plus_jakarta_sans))

// Display, headline and title styles use Outfit; body and label styles use Plus Jakarta Sans.
val GuideMateTypography = Typography().run {
    // Inside run, each unqualified name refers to the default style, and copy changes only
    // fontFamily on it.
    copy(
        displayLarge = displayLarge.copy(fontFamily = Outfit),
        displayMedium = displayMedium.copy(fontFamily = Outfit),
        displaySmall = displaySmall.copy(fontFamily = Outfit),
        headlineLarge = headlineLarge.copy(fontFamily = Outfit),
        headlineMedium = headlineMedium.copy(fontFamily = Outfit),
        headlineSmall = headlineSmall.copy(fontFamily = Outfit),
        titleLarge = titleLarge.copy(fontFamily = Outfit),
        titleMedium = titleMedium.copy(fontFamily = Outfit),
        titleSmall = titleSmall.copy(fontFamily = Outfit),
        bodyLarge = bodyLarge.copy(fontFamily = PlusJakartaSans),
        bodyMedium = bodyMedium.copy(fontFamily = PlusJakartaSans),
        bodySmall = bodySmall.copy(fontFamily = PlusJakartaSans),
        labelLarge = labelLarge.copy(fontFamily = PlusJakartaSans),
        labelMedium = labelMedium.copy(fontFamily = PlusJakartaSans),
        labelSmall = labelSmall.copy(fontFamily = PlusJakartaSans),
    )
}
