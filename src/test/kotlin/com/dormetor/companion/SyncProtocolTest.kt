/*
 * Unit tests of the map messages exchanged with the watch app, each of which carries v = 1 and a
 * type. The outgoing builders turn workouts, ids and swims into those maps. The parsers turn
 * incoming maps back into a SwimSummary or an id/status pair. They answer null for any other
 * version or type, and fill missing fields with defaults instead of failing.
 */
package com.dormetor.companion

import com.dormetor.companion.model.SwimSummary
import com.dormetor.companion.model.Workout
import com.dormetor.companion.model.WorkoutStep
import com.dormetor.companion.protocol.SyncProtocol
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class SyncProtocolTest {
    @Test fun outgoingMessagesCarryVersionTypeAndValues() {
        // The expected map has the name trimmed of spaces and the one default step encoded as
        // 4x100F@20. The date goes out as a yyyyMMdd integer and updated as a Long.
        val workout = Workout(id = "w1", name = " Easy ", scheduledDate = LocalDate.of(2026, 3, 7), steps = listOf(WorkoutStep()), updatedAtEpochSeconds = 99)
        assertEquals(
            mapOf("v" to 1, "type" to "workout.upsert", "id" to "w1", "name" to "Easy", "plan" to "4x100F@20", "scheduled" to 20260307, "updated" to 99L),
            SyncProtocol.upsert(workout),
        )
        // A workout without a date sends scheduled as 0.
        assertEquals(0, SyncProtocol.upsert(workout.copy(scheduledDate = null))["scheduled"])
        // A workout without steps is refused.
        assertThrows(IllegalArgumentException::class.java) { SyncProtocol.upsert(workout.copy(steps = emptyList())) }
        assertEquals(mapOf("v" to 1, "type" to "workout.select", "id" to "w1"), SyncProtocol.select("w1"))
        assertEquals(mapOf("v" to 1, "type" to "workout.delete", "id" to "w1"), SyncProtocol.delete("w1"))
        // Ids are cut to their first 24 characters, so 30 x's go out as 24.
        assertEquals(mapOf("v" to 1, "type" to "library.status", "id" to "x".repeat(24)), SyncProtocol.libraryStatus("x".repeat(30)))

        val swim = SwimSummary("w".repeat(30), "Easy", 1200, 1250, 1175, 48, 47, 8, 25, 1500, avgHr = 140, maxHr = 170, calories = 300, stroke = "F")
        // The commit sends 1250 as coachM and 48 as lengths. It cuts the 30-character id to 24 and
        // leaves out the name, 1200, 1175 and 47.
        assertEquals(
            mapOf("v" to 1, "type" to "activity.commit", "id" to "w".repeat(24), "coachM" to 1250, "lengths" to 48, "intervals" to 8,
                "restS" to 25, "durationS" to 1500, "avgHr" to 140, "maxHr" to 170, "kcal" to 300, "stroke" to "F"),
            SyncProtocol.commit(swim),
        )
    }

    @Test fun summariesNeedTheVersionAndASwimType() {
        val completed = mapOf("v" to 1, "type" to "summary.completed", "workoutId" to "w1", "name" to "Easy", "coachM" to 1250, "durationS" to 1500L, "avgHr" to 140.7)
        val swim = SyncProtocol.summary(completed)!!
        // The Long 1500 and the Double 140.7 come back as Ints, with 140.7 cut down to 140 rather
        // than rounded.
        assertEquals(listOf("w1", "Easy", 1250, 1500, 140, false, false), listOf(swim.workoutId, swim.name, swim.coachMeters, swim.durationSeconds, swim.avgHr, swim.pending, swim.reviewed))
        val pending = SyncProtocol.summary(completed + ("type" to "activity.pending"))!!
        assertEquals(true, pending.pending)
        // A newer version, or a type that is not a swim summary, gives null.
        assertNull(SyncProtocol.summary(completed + ("v" to 2)))
        assertNull(SyncProtocol.summary(completed + ("type" to "sync.ack")))

        val bare = SyncProtocol.summary(mapOf("v" to 1, "type" to "summary.completed", "lengths" to "48"))!!
        // Missing fields default to empty text, the name Swim and 0. Lengths sent as the text "48"
        // is not parsed and reads 0.
        assertEquals(listOf("", "Swim", 0, 0, ""), listOf(bare.workoutId, bare.name, bare.lengths, bare.coachMeters, bare.plan))
    }

    @Test fun acknowledgementsNeedTheVersionAndType() {
        // An ack yields the pair (id, status). Missing fields become empty strings, and a wrong
        // version or type gives null.
        assertEquals("s1" to "full", SyncProtocol.acknowledgement(mapOf("v" to 1, "type" to "sync.ack", "id" to "s1", "status" to "full")))
        assertEquals("" to "", SyncProtocol.acknowledgement(mapOf("v" to 1, "type" to "sync.ack")))
        assertNull(SyncProtocol.acknowledgement(mapOf("v" to 2, "type" to "sync.ack", "status" to "ok")))
        assertNull(SyncProtocol.acknowledgement(mapOf("v" to 1, "type" to "summary.completed", "status" to "ok")))
    }
}
