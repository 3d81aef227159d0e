/*
 * Names the three workout phases, each with a display label.
 */
package com.dormetor.companion.model

enum class Phase(val label: String) {
    WARM_UP("Warm-up"),
    MAIN_SET("Main set"),
    COOL_DOWN("Cooldown"),
}
