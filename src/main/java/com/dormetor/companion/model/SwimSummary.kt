/*
 * Holds one swim's distance, length, rest, heart-rate and pool figures, plus a derived id and a
 * readable mode name.
 */
package com.dormetor.companion.model

data class SwimSummary(
    val workoutId: String,
    val name: String,
    val plannedMeters: Int,
    val coachMeters: Int,
    val nativeMeters: Int,
    val lengths: Int,
    val nativeLengths: Int,
    val intervals: Int,
    val restSeconds: Int,
    val durationSeconds: Int,
    val avgHr: Int = 0,
    val maxHr: Int = 0,
    val calories: Int = 0,
    val paceSeconds: Int = 0,
    val poolMeters: Int = 0,
    val mode: Int = 0,
    val stroke: String = "",
    val plan: String = "",
    val notes: String = "",
    val reviewed: Boolean = false,
    val pending: Boolean = false,
    val receivedAtEpochSeconds: Long = System.currentTimeMillis() / 1000,
) {
    /**
     * Joins the workout id and receipt time in seconds, so "w1" received at 1700 gives "w1-1700";
     * two copies received in the same second share an id.
     */
    val id: String get() = "$workoutId-$receivedAtEpochSeconds"

    /**
     * Only modes 1 and 2 get their own names; the default 0 and every other value read as indoor
     * pool.
     */
    fun modeName(): String =
        when (mode) {
            1 -> "Outdoor pool"
            2 -> "Open water"
            else -> "Indoor pool"
        }
}
