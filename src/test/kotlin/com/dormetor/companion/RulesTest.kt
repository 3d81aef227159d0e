package com.dormetor.companion

import com.dormetor.companion.model.Phase
import com.dormetor.companion.model.Stroke
import com.dormetor.companion.model.Workout
import com.dormetor.companion.model.WorkoutStep
import com.dormetor.companion.ui.parseDuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class RulesTest {
    private val step = WorkoutStep(phase = Phase.MAIN_SET, repetitions = 4, distanceMeters = 100, stroke = Stroke.INDIVIDUAL_MEDLEY, restSeconds = 20)
    private fun workout(id: String = "w1", name: String = "Easy", steps: List<WorkoutStep> = listOf(step)) = Workout(id = id, name = name, steps = steps)

    @Test fun validationReturnsTheFirstBrokenRule() {
        assertNull(workout().validationError())
        assertEquals("Workout ID must be 1–24 characters.", workout(id = " ", name = "").validationError())
        assertEquals("Workout ID must be 1–24 characters.", workout(id = "x".repeat(25)).validationError())
        assertEquals("Name must be 1–24 characters.", workout(name = "n".repeat(25)).validationError())
        assertEquals("Add at least one workout block.", workout(steps = emptyList()).validationError())
        val short = WorkoutStep(repetitions = 1, restSeconds = 0)
        assertNull(workout(steps = List(12) { short }).validationError())
        assertEquals("The watch supports at most 12 workout blocks.", workout(steps = List(13) { short }).validationError())
        val long = step.copy(repetitions = 40, distanceMeters = 5_000, restSeconds = 600)
        assertEquals("This plan is too large for a reliable watch message.", workout(steps = List(12) { long }).validationError())
    }

    @Test fun stepsEncodeRepeatsDistanceStrokeAndRest() {
        assertEquals("4x100IM@20", step.encoded())
        assertEquals("300F@30", step.copy(repetitions = 1, distanceMeters = 300, stroke = Stroke.FREESTYLE, restSeconds = 30).encoded())
        assertEquals("2x50K", step.copy(repetitions = 2, distanceMeters = 50, stroke = Stroke.KICK, restSeconds = 0).encoded())
        assertEquals("4x100IM@20,300F@30", workout(steps = listOf(step, WorkoutStep(repetitions = 1, distanceMeters = 300, restSeconds = 30))).encodedPlan)
        assertEquals(400 + 300, workout(steps = listOf(step, WorkoutStep(repetitions = 1, distanceMeters = 300))).plannedMeters)
    }

    @Test fun stepsOutsideTheirRangesAreRefused() {
        WorkoutStep(repetitions = 40, distanceMeters = 5_000, restSeconds = 600)
        WorkoutStep(repetitions = 1, distanceMeters = 10, restSeconds = 0)
        listOf(
            { WorkoutStep(repetitions = 0) }, { WorkoutStep(repetitions = 41) }, { WorkoutStep(distanceMeters = 9) },
            { WorkoutStep(distanceMeters = 5_001) }, { WorkoutStep(restSeconds = -1) }, { WorkoutStep(restSeconds = 601) },
        ).forEach { assertThrows(IllegalArgumentException::class.java) { it() } }
    }

    @Test fun durationsReadMinutesAndSecondsOrPlainSeconds() {
        assertEquals(750, parseDuration("12:30", 5))
        assertEquals(90, parseDuration("90", 5))
        assertEquals(5, parseDuration("12:3x", 5))
        assertEquals(5, parseDuration("1:02:03", 5))
        assertEquals(5, parseDuration("soon", 5))
    }
}
