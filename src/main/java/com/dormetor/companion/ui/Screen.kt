/*
 * Lists the app's top-level destinations, each pairing a display label with an outlined Material
 * icon.
 */
package com.dormetor.companion.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.Pool
import androidx.compose.material.icons.outlined.Timeline
import androidx.compose.material.icons.outlined.Watch
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entries follow declaration order. Labels differ from constant names: for example, BUILDER shows
 * "New" and CALENDAR shows "Plan".
 */
internal enum class Screen(val label: String, val icon: ImageVector) {
    LIBRARY("Library", Icons.Outlined.Pool),
    BUILDER("New", Icons.Outlined.FitnessCenter),
    CALENDAR("Plan", Icons.Outlined.CalendarMonth),
    WATCH("Watch", Icons.Outlined.Watch),
    SWIMS("Swims", Icons.Outlined.Timeline),
}
