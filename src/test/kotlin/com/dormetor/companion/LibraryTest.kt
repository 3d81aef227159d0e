package com.dormetor.companion

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.dormetor.companion.stubs.GarminConnectStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryTest : StartedApp(GarminConnectStandIn.Watch(11L, "Forerunner 265S")) {
    private val watch = garmin.watches.single()

    private fun card(name: String, vararg texts: String) =
        texts.fold(hasText(name)) { matcher, text -> matcher and hasText(text, substring = true) }

    private fun button(label: String, workout: String) =
        compose.onNode(hasText(label) and hasAnyAncestor(hasText(workout)))

    @Test fun firstLaunchListsStartersAndTheWatch() {
        compose.onNodeWithText("Workout Library").assertIsDisplayed()
        compose.onNodeWithText("Forerunner 265S").assertIsDisplayed()
        listOf("Technique 1.6 km", "Threshold 2 km", "Easy 1.2 km").forEach { show(it).assertIsDisplayed() }
        show("Not sent to the watch yet").assertIsDisplayed()
        tap("Forerunner 265S")
        compose.onNodeWithText("Garmin Watch").assertIsDisplayed()
    }

    @Test fun selectEditAndDeleteAfterConfirming() {
        tap("Threshold 2 km")
        compose.onNode(card("Threshold 2 km", "SELECTED")).assertExists()
        compose.onNode(card("Easy 1.2 km", "SELECTED")).assertDoesNotExist()

        button("Edit", "Threshold 2 km").performClick()
        compose.onNodeWithText("Edit Workout").assertIsDisplayed()
        compose.onNodeWithText("Threshold 2 km").assertIsDisplayed()

        tab("Library")
        tap("Send library")
        assertEquals(setOf("technique-1600", "threshold-2000", "easy-1200"), watch.library.keys)
        button("Delete", "Threshold 2 km").performClick()
        compose.onNodeWithText("Delete Threshold 2 km?").assertIsDisplayed()
        compose.onAllNodesWithText("Delete").filterToOne(hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("Threshold 2 km").assertDoesNotExist()
        assertEquals(setOf("technique-1600", "easy-1200"), watch.library.keys)
    }

    @Test fun sentWorkoutsStandOnTheWatchUntilChanged() {
        tap("Send library")
        show("On the watch (3)").assertIsDisplayed()
        show("Synced ", substring = true).assertIsDisplayed()
        compose.onNode(card("Easy 1.2 km", "On the watch")).assertExists()

        Thread.sleep(1_100) // the watch copy record keeps whole seconds
        button("Edit", "Easy 1.2 km").performClick()
        compose.onNodeWithText("Easy 1.2 km").performTextReplacement("Easy 1.3 km")
        tap("Save changes")
        show("On the watch (2)").assertIsDisplayed()
        compose.onNode(card("Easy 1.3 km", "Changed since sync")).assertExists()
    }

    @Test fun everythingPersistsAcrossARestart() {
        tap("Send library")
        tap("Easy 1.2 km")
        garmin.finishSwim(watch, "easy-1200", mapOf("coachM" to 1200, "durationS" to 1500))
        tap("Save")
        compose.activityRule.scenario.recreate()

        show("On the watch (3)").assertIsDisplayed()
        compose.onNode(card("Easy 1.2 km", "On the watch · SELECTED")).assertExists()
        show("Recent swims").assertIsDisplayed()
        show("1200 m · 25:00", substring = true).assertIsDisplayed()
    }
}
