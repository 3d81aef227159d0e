/*
 * Builds the versioned key-value messages sent to the watch for workouts, selection, deletion,
 * library status and activity commits, and parses incoming summaries and acknowledgements. Every
 * outgoing map carries v and a type string, and incoming maps with another version or type yield
 * null. Missing or mistyped incoming fields read as empty text or zero rather than failing.
 */
package com.dormetor.companion.protocol

import com.dormetor.companion.model.SwimSummary
import com.dormetor.companion.model.Workout

object SyncProtocol {
    const val VERSION = 1
    const val MAX_WORKOUTS = 20

    fun upsert(workout: Workout): Map<String, Any> {
        // An invalid workout throws IllegalArgumentException carrying the validation message, so
        // no map is built for it.
        workout.validationError()?.let { throw IllegalArgumentException(it) }
        return mapOf(
            "v" to VERSION,
            "type" to "workout.upsert",
            "id" to workout.id,
            "name" to workout.name.trim(),
            "plan" to workout.encodedPlan,
            // Date packed as yyyyMMdd, 0 when unscheduled
            "scheduled" to (workout.scheduledDate?.let { it.year * 10_000 + it.monthValue * 100 + it.dayOfMonth } ?: 0),
            "updated" to workout.updatedAtEpochSeconds,
        )
    }
    fun select(id: String): Map<String, Any> = mapOf("v" to VERSION, "type" to "workout.select", "id" to id)
    fun delete(id: String): Map<String, Any> = mapOf("v" to VERSION, "type" to "workout.delete", "id" to id)
    /**
     * The sync ID is cut to its first 24 characters, the same length limit Workout applies to its
     * IDs.
     */
    fun libraryStatus(syncId: String): Map<String, Any> = mapOf("v" to VERSION, "type" to "library.status", "id" to syncId.take(24))

    /**
     * Only the fields listed here are sent back; planned, native, pace, pool and plan values from
     * a summary are not part of the commit.
     */
    fun commit(summary: SwimSummary): Map<String, Any> = mapOf(
        "v" to VERSION,
        "type" to "activity.commit",
        "id" to summary.workoutId.take(24),
        "coachM" to summary.coachMeters,
        "lengths" to summary.lengths,
        "intervals" to summary.intervals,
        "restS" to summary.restSeconds,
        "durationS" to summary.durationSeconds,
        "avgHr" to summary.avgHr,
        "maxHr" to summary.maxHr,
        "kcal" to summary.calories,
        "stroke" to summary.stroke,
    )

    /**
     * Any other version or type returns null; otherwise absent fields become zero or empty text,
     * and a blank name becomes Swim.
     */
    fun summary(data: Map<*, *>): SwimSummary? {
        val type = data.text("type")
        if (data.number("v") != VERSION) return null
        // A pending swim counts as reviewed and a completed one waits for review; only these two
        // types get this far.
        if (type != "summary.completed" && type != "activity.pending") return null
        return SwimSummary(
            workoutId = data.text("workoutId"),
            name = data.text("name").ifBlank { "Swim" },
            plannedMeters = data.number("plannedM"),
            coachMeters = data.number("coachM"),
            nativeMeters = data.number("nativeM"),
            lengths = data.number("lengths"),
            nativeLengths = data.number("nativeLengths"),
            intervals = data.number("intervals"),
            restSeconds = data.number("restS"),
            durationSeconds = data.number("durationS"),
            avgHr = data.number("avgHr"),
            maxHr = data.number("maxHr"),
            calories = data.number("kcal"),
            paceSeconds = data.number("paceS"),
            poolMeters = data.number("poolM"),
            mode = data.number("mode"),
            stroke = data.text("stroke"),
            plan = data.text("plan"),
            reviewed = type == "activity.pending",
            pending = type == "activity.pending",
        )
    }

    fun acknowledgement(data: Map<*, *>): Pair<String, String>? {
        // Returns the acknowledged ID paired with its status, each empty text when absent.
        if (data.number("v") != VERSION || data.text("type") != "sync.ack") return null
        return data.text("id") to data.text("status")
    }

    /**
     * Any non-null value is turned into text with toString, and a missing key gives empty text.
     */
    private fun Map<*, *>.text(key: String) = this[key]?.toString().orEmpty()
    /**
     * Non-numeric values, numeric strings included, read as 0, and toInt truncates fractions, so
     * 2.9 becomes 2.
     */
    private fun Map<*, *>.number(key: String) = (this[key] as? Number)?.toInt() ?: 0
}
