/*
 * Maps short stroke codes to strokes and their display labels.
 */
package com.dormetor.companion.model

enum class Stroke(val code: String, val label: String) {
    FREESTYLE("F", "Freestyle"),
    BACKSTROKE("B", "Backstroke"),
    BREASTSTROKE("R", "Breaststroke"),
    BUTTERFLY("Y", "Butterfly"),
    INDIVIDUAL_MEDLEY("IM", "Individual medley"),
    KICK("K", "Kick"),
    DRILL("D", "Drill"),
    MIXED("M", "Mixed");

    companion object {
        /**
         * Matching is exact and case-sensitive, and any unknown code, including an empty one,
         * falls back to FREESTYLE instead of failing.
         */
        fun fromCode(code: String): Stroke =
            entries.firstOrNull { it.code == code } ?: FREESTYLE
    }
}
