/*
 * Defines fully opaque ARGB colours that the theme's colour scheme, type styles and lane header
 * draw from.
 */
package com.dormetor.companion.ui

import androidx.compose.ui.graphics.Color

/** Shared app palette. */
object Lane {
    val water = Color(0xFF041318)
    val deck = Color(0xFF0B2229)
    val tile = Color(0xFF13343C)
    val rope = Color(0xFF7EE8F2)
    val block = Color(0xFF3DFF9A)
    val ink = Color(0xFFF3FBFC)
    val mute = Color(0xFF8FB4BB)
    val warn = Color(0xFFFFB15A)
}
