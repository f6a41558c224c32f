/*
 * Defines fixed brand colours, a light set and a Dark-suffixed set, for the app's colour scheme.
 */
package com.beltara.datacollection.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The brand colour palette.
 */
val BrandBackground = Color(0xFFFCF6F2)
/**
 * Each literal is 0xAARRGGBB with alpha FF, so every colour is fully opaque.
 */
val BrandPrimary = Color(0xFF920932)
val BrandSecondary = Color(0xFFFABF6B)
val BrandOnPrimary = Color(0xFFFCF6F2)
val BrandOnBackground = Color(0xFF1A1A1A)
val BrandBackgroundDark = Color(0xFF1A1210)
val BrandPrimaryDark = Color(0xFFB83A5A)
val BrandSecondaryDark = Color(0xFFE8A85C)
