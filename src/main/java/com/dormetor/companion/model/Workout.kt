/*
 * Holds a named, optionally dated swim workout made of ordered steps, derives total meters and a
 * comma-joined plan string from them, and checks it against size limits before it is sent.
 */
package com.dormetor.companion.model

import java.time.LocalDate
import java.util.UUID

data class Workout(
    val id: String = UUID.randomUUID().toString().replace("-", "").take(20),
    val name: String,
    val scheduledDate: LocalDate? = null,
    val steps: List<WorkoutStep>,
    val updatedAtEpochSeconds: Long = System.currentTimeMillis() / 1000,
) {
    val plannedMeters: Int get() = steps.sumOf(WorkoutStep::meters)
    val encodedPlan: String get() = steps.joinToString(",") { it.encoded() }

    /**
     * Checks run in order and the first failure wins, so a blank name with no steps reports only
     * the name.
     */
    fun validationError(): String? = when {
        id.isBlank() || id.length > 24 -> "Workout ID must be 1–24 characters."
        name.isBlank() || name.length > 24 -> "Name must be 1–24 characters."
        steps.isEmpty() -> "Add at least one workout block."
        steps.size > 12 -> "The watch supports at most 12 workout blocks."
        encodedPlan.length > 120 -> "This plan is too large for a reliable watch message."
        else -> null
    }
}
