/*
 * Builds a light Material 3 colour scheme from the brand palette and applies it, with
 * StetoTypography, to composed content. The container roles reuse the primary and secondary
 * colours. Surface variant and outline are translucent copies of those colours at 35% and 50%
 * alpha. Roles that LightColors does not set keep lightColorScheme's defaults.
 */
package com.beltara.datacollection.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Light colour scheme; the theme does not switch to dark mode.
 */
private val LightColors = lightColorScheme(
    primary = BrandPrimary,
    onPrimary = BrandOnPrimary,
    primaryContainer = BrandPrimary,
    onPrimaryContainer = BrandOnPrimary,
    secondary = BrandSecondary,
    onSecondary = BrandOnBackground,
    secondaryContainer = BrandSecondary,
    onSecondaryContainer = BrandOnBackground,
    tertiary = BrandSecondary,
    onTertiary = BrandOnBackground,
    background = BrandBackground,
    onBackground = BrandOnBackground,
    surface = BrandBackground,
    onSurface = BrandOnBackground,
    surfaceVariant = BrandSecondary.copy(alpha = 0.35f),
    onSurfaceVariant = BrandOnBackground,
    error = Color(0xFFB3261E),
    onError = Color.White,
    outline = BrandPrimary.copy(alpha = 0.5f),
    outlineVariant = BrandSecondary
)

/**
 * Wrap screen content in this so that Material components below it read these colours and text
 * styles.
 */
@Composable
fun BeltaRaTheme(content: @Composable () -> Unit) {
    // No shapes are passed, so MaterialTheme falls back to its default shapes.
    MaterialTheme(
        colorScheme = LightColors,
        typography = StetoTypography,
        content = content
    )
}
