/*
 * Builds a Material 3 dark theme from the Lane palette and adds a decorative lane stripe.
 * SwimColors maps palette entries onto scheme roles, and SwimType overrides six text styles.
 * DormeTorTheme installs both through MaterialTheme, so content composed inside it reads them from
 * MaterialTheme. LaneHeader reads Lane colours directly rather than through the theme, and the two
 * shapes are public corner constants.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Scheme roles not listed keep darkColorScheme defaults. The on-colours for primary and secondary
 * are near-black tints, giving contrast against the bright green and cyan.
 */
private val SwimColors = darkColorScheme(
    primary = Lane.block,
    onPrimary = Color(0xFF062014),
    primaryContainer = Color(0xFF0E3D32),
    onPrimaryContainer = Lane.rope,
    secondary = Lane.rope,
    onSecondary = Color(0xFF042226),
    background = Lane.water,
    onBackground = Lane.ink,
    surface = Lane.deck,
    onSurface = Lane.ink,
    surfaceVariant = Lane.tile,
    onSurfaceVariant = Lane.mute,
    error = Color(0xFFFF8A80),
    outline = Color(0xFF2A5560),
)

/**
 * Slots not set here keep Material defaults. Each style sets its own colour, which takes
 * precedence over the surrounding content colour.
 */
private val SwimType = Typography(
    // Heavy, tightly tracked sans-serif for display and headline text.
    displayLarge = TextStyle(fontSize = 40.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.SansSerif, lineHeight = 42.sp, letterSpacing = (-0.8).sp, color = Lane.ink),
    headlineMedium = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.SansSerif, letterSpacing = (-0.3).sp, color = Lane.ink),
    titleLarge = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif, color = Lane.ink),
    bodyMedium = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal, fontFamily = FontFamily.SansSerif, lineHeight = 21.sp, color = Lane.ink),
    bodySmall = TextStyle(fontSize = 12.sp, fontFamily = FontFamily.SansSerif, lineHeight = 17.sp, color = Lane.mute),
    labelSmall = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif, letterSpacing = 2.2.sp, color = Lane.rope),
)

val LaneCardShape = RoundedCornerShape(18.dp)
val LaneGoShape = RoundedCornerShape(28.dp)

@Composable
fun DormeTorTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = SwimColors, typography = SwimType, content = content)
}

/** Thin water-coloured stripe with evenly spaced rope-coloured dividers. */
@Composable
fun LaneHeader(modifier: Modifier = Modifier) {
    // The Canvas fills this 8dp full-width box, so its size is the stripe's size.
    Box(modifier.fillMaxWidth().height(8.dp).background(Lane.water)) {
        Canvas(Modifier.matchParentSize()) {
            val segments = 8
            val step = size.width / segments
            // The range is inclusive, so 8 segments draw 9 lines, including both edges. On a 400px
            // stripe, step is 50px and lines fall at x = 0, 50, … 400.
            for (i in 0..segments) {
                drawLine(
                    color = Lane.rope.copy(alpha = 0.35f),
                    start = Offset(i * step, 0f),
                    end = Offset(i * step, size.height),
                    strokeWidth = 3f,
                    cap = StrokeCap.Butt,
                )
            }
        }
    }
}
