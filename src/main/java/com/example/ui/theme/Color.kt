package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ───────────────────────────────────────────────────────────────────
// Brand colors — light mode
// ───────────────────────────────────────────────────────────────────

// Background & surfaces — warm creams.
val creamBackground  = Color(0xFFF8F3E8)   //  app background
/**
 * Used in the light scheme as secondaryContainer, surfaceVariant and surfaceContainer.
 */
val almondSurface    = Color(0xFFF3E9D9)   //  panel/inset surface
/**
 * Light surfaceContainerHigh and dark secondary.
 */
val sandHeader       = Color(0xFFDFCBAF)   //  header gradient start
val SandHeaderDark   = Color(0xFFCDB594)   //  header gradient end / hover
val CardWhite        = Color(0xFFFFFFFF)   //  elevated cards
val warmBorder       = Color(0xFFE6DCCB)   //  card borders / dividers

// Text & icon — dark grays, NOT pure black.
val charcoalNavy     = Color(0xFF1E293B)   //  primary text + icons
/**
 * The dark scheme uses this for onPrimary, onSecondary, onTertiary and onError.
 */
val CharcoalDeep     = Color(0xFF141D2B)   //  very dark text (rare)
val slateSecondary   = Color(0xFF5A6577)   //  secondary text
val MutedStone       = Color(0xFF8C8275)   //  muted/disabled text

// Brand accents.
val terracottaPrimary   = Color(0xFFC86D44)   // Primary CTAs, pin accents, brand
/**
 * Also the dark scheme's primaryContainer, with CardWhite text on it.
 */
val TerracottaDark      = Color(0xFFAE5933)   // Pressed/hover state
val TerracottaContainer = Color(0xFFF6E2D7)   // Tinted hover bg
val OnTerracottaContainer = Color(0xFF5A2711) // text on tinted hover

/**
 * Not mapped to any role in either color scheme.
 */
val ProGold          = Color(0xFF9C6E2E)     // Pro badges
val ProGoldContainer = Color(0xFFF7EBD5)     // Pro badge background

// Secondary accents — supporting tools only.
val CompassTeal      = Color(0xFF2EA6A6)   // Map controls, filter accents
/**
 * Light onTertiaryContainer, paired with AirportGreenContainer.
 */
val AirportGreen     = Color(0xFF1D6F4B)   // App Store CTAs, airport semantics
val AirportGreenContainer = Color(0xFFD7F0E3)

// Semantic.
val ErrorCrimson     = Color(0xFFB91C1C)
/**
 * Light scheme only. The dark scheme sets no errorContainer.
 */
val ErrorContainerLight = Color(0xFFFEE2E2)


// ───────────────────────────────────────────────────────────────────
// Brand colors — dark mode (near-black, not pure black)
// ───────────────────────────────────────────────────────────────────

val DarkBackground   = Color(0xFF141A22)   // near-black base, NOT #000
val DarkSurface      = Color(0xFF1C2430)   // elevated surface
/**
 * Dark secondaryContainer and surfaceVariant.
 */
val DarkSurfaceVariant = Color(0xFF263140)
val DarkOnSurface    = Color(0xFFF4EDE1)   // warm cream text on dark
/**
 * Dark outline and outlineVariant.
 */
val DarkBorder       = Color(0xFF334155)

// Lighter terracotta used as the primary color in dark mode.
val TerracottaLight  = Color(0xFFE28B63)   // brighter version of TerracottaDark
