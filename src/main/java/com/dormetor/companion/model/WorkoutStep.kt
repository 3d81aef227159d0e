/*
 * Describes one repeated block of swims and turns it into a short plan token; construction rejects
 * out-of-range counts, distances and rests with IllegalArgumentException.
 */
package com.dormetor.companion.model

import java.util.UUID

data class WorkoutStep(
    val id: String = UUID.randomUUID().toString().take(8),
    val phase: Phase = Phase.MAIN_SET,
    val repetitions: Int = 4,
    val distanceMeters: Int = 100,
    val stroke: Stroke = Stroke.FREESTYLE,
    val restSeconds: Int = 20,
) {
    init { require(repetitions in 1..40 && distanceMeters in 10..5_000 && restSeconds in 0..600) }
    val meters: Int get() = repetitions * distanceMeters
    fun encoded(): String {
        val builder = StringBuilder()
        // One repetition drops the count and zero rest drops the suffix, so 4 × 100 with 20 s rest
        // gives 4x100, the stroke code, then @20.
        if (repetitions > 1) builder.append("${repetitions}x")
        builder.append(distanceMeters).append(stroke.code)
        if (restSeconds > 0) builder.append("@").append(restSeconds)
        return builder.toString()
    }
}
