/*
 * Robolectric UI tests of reviewing a finished swim. GarminConnectStandIn sends a swim summary
 * from the watch, and the app opens a review form filled from it. The edited values are then saved
 * on the phone or, with Save + Connect, committed back to the watch as one message. Before each
 * test the library is sent, so the watch holds the workouts whose name and plan finishSwim copies
 * into the summary. A pending summary is listed as needing a fix and can be deleted.
 */
package com.dormetor.companion

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dormetor.companion.stubs.GarminConnectStandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwimsTest : StartedApp(GarminConnectStandIn.Watch(71L, "Forerunner 265S")) {
    private val watch = garmin.watches.single()
    /**
     * The watch measured 1175 m against the coach's 1200 m, and 48 lengths of the 25 m pool make
     * 1200 m. durationS 1500 should appear as 25:00.
     */
    private val swim = mapOf("coachM" to 1200, "nativeM" to 1175, "lengths" to 48, "durationS" to 1500, "avgHr" to 142, "poolM" to 25)

    private fun field(label: String) = show(hasSetTextAction() and hasText(label))

    @Before fun sendTheLibrary() = tap("Send library")

    @Test fun aFinishedSwimIsStoredAndOpensForReview() {
        garmin.finishSwim(watch, "easy-1200", swim)
        compose.onNodeWithText("Reflect on Swim").assertIsDisplayed()
        // The banner quotes nativeM, not coachM.
        show("Garmin detected 1175 m. Enter what your coach meant.").assertIsDisplayed()
        field("Workout name").assertTextContains("Easy 1.2 km")
        field("Coach distance (m)").assertTextContains("1200")
        field("Duration").assertTextContains("25:00")
        field("Average HR (bpm)").assertTextContains("142")
        field("Max HR (bpm)").assertIsDisplayed()

        field("Coach distance (m)").performTextReplacement("1250")
        field("Duration").performTextReplacement("12:30")
        field("Notes").performTextReplacement("Felt strong")
        field("Stroke").performTextReplacement("Backstroke and kicks")
        // The 20-character input is expected back cut to its first 16 characters.
        field("Stroke").assertTextContains("Backstroke and k")
        field("Lengths").performTextInput("a")
        // A letter typed into Lengths is dropped, so the field still holds 48.
        field("Lengths").assertTextContains("48")
        tap("Save")
        compose.onNodeWithText("Recent Swim").assertIsDisplayed()
        show(hasText("Easy 1.2 km") and hasText("IN CONNECT") and hasText("1250 m · 12:30")).assertIsDisplayed()
    }

    @Test fun saveAndConnectCommitsTheEditedSwimOnTheWatch() {
        garmin.finishSwim(watch, "easy-1200", swim)
        field("Coach distance (m)").performTextReplacement("1250")
        field("Duration").performTextReplacement("12:30")
        tap("Save + Connect")
        val commit = watch.committed.single()
        // The commit carries the edited values: 12:30 becomes 12 × 60 + 30 = 750 seconds and
        // coachM becomes 1250. The id, lengths and avgHr come unchanged from the summary.
        assertEquals(listOf("easy-1200", 1250, 750, 48, 142), listOf("id", "coachM", "durationS", "lengths", "avgHr").map(commit::get))
        compose.onNodeWithText("Recent Swim").assertIsDisplayed()
        show(hasText("Easy 1.2 km") and hasText("IN CONNECT") and hasText("1250 m · 12:30")).assertIsDisplayed()
        tab("Library")
        // Committing a swim adds no workout, so the library sent in the @Before still counts
        // three.
        show("On the watch (3)").assertIsDisplayed()
    }

    @Test fun aPendingSwimAsksToBeFixedAndCanBeDeleted() {
        // pending = true makes the watch send activity.pending instead of summary.completed.
        garmin.finishSwim(watch, "technique-1600", swim, pending = true)
        tab("Swims")
        show("FIX THEN CONNECT").assertIsDisplayed()
        tap("Technique 1.6 km")
        show("Correct, then Garmin Connect").assertIsDisplayed()
        tap("Back to swims")
        show("FIX THEN CONNECT").assertIsDisplayed()
        tap("Technique 1.6 km")
        tap("DELETE ACTIVITY")
        // Matched as a substring, so the empty-state text may hold more than these words.
        show("No swim yet.", substring = true).assertIsDisplayed()
        compose.onNodeWithText("Technique 1.6 km").assertDoesNotExist()
    }
}
