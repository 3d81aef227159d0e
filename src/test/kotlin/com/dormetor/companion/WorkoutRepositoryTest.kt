/*
 * Tests the repository on Robolectric's application context, starting from its three built-in
 * workouts. Save replaces by id and puts the workout first. It refuses a blank name or a 21st
 * workout, and persists, so a new repository reads the same list. Swim summaries are kept newest
 * first, at most 30.
 */
package com.dormetor.companion

import com.dormetor.companion.data.WorkoutRepository
import com.dormetor.companion.model.SwimSummary
import com.dormetor.companion.model.Workout
import com.dormetor.companion.model.WorkoutStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkoutRepositoryTest {
    private val repository = WorkoutRepository(RuntimeEnvironment.getApplication())
    private fun workout(id: String, name: String = id) = Workout(id = id, name = name, steps = listOf(WorkoutStep()))

    @Test fun saveReplacesByIdAndKeepsTwentyWorkouts() {
        repository.save(workout("easy-1200", "Easy again"))
        assertEquals(listOf("easy-1200", "technique-1600", "threshold-2000"), repository.workouts.value.map { it.id })
        assertEquals("Easy again", repository.workouts.value.first().name)
        assertThrows(IllegalArgumentException::class.java) { repository.save(workout("bad", "")) }

        (1..17).forEach { repository.save(workout("w$it")) }
        // 3 + 17 = 20 workouts, the limit, so the new id w21 is refused. Saving w5 again only
        // replaces it and moves it to the front, ahead of w17.
        assertThrows(IllegalArgumentException::class.java) { repository.save(workout("w21")) }
        repository.save(workout("w5", "Five"))
        assertEquals(20, repository.workouts.value.size)
        assertEquals(listOf("w5", "w17"), repository.workouts.value.take(2).map { it.id })
        // A fresh repository reads back the same list, so saves are stored.
        assertEquals(repository.workouts.value, WorkoutRepository(RuntimeEnvironment.getApplication()).workouts.value)
    }

    @Test fun keepsTheThirtyNewestSwims() {
        (1..31).forEach { repository.addSummary(SwimSummary("w$it", "Swim $it", 0, 0, 0, 0, 0, 0, 0, 0, receivedAtEpochSeconds = it.toLong())) }
        // Of 31 summaries received at times 1 to 31, the newest 30 are kept: w31 first, w2 last,
        // and w1 dropped.
        assertEquals(30, repository.summaries.value.size)
        assertEquals("w31", repository.summaries.value.first().workoutId)
        assertEquals("w2", repository.summaries.value.last().workoutId)
    }
}
