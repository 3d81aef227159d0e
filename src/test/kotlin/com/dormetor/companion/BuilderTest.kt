package com.dormetor.companion

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.dormetor.companion.stubs.GarminConnectStandIn
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuilderTest : StartedApp(GarminConnectStandIn.Watch(21L, "Fenix 8")) {
    private val watch = garmin.watches.single()

    private fun choose(set: String, value: String, choice: String) {
        show(hasText(value) and hasParent(hasAnyChild(hasText(set)))).performClick()
        compose.onAllNodesWithText(choice).filterToOne(hasAnyAncestor(isPopup())).performClick()
    }

    @Test fun newWorkoutFromATemplateIsSavedFirstAndSelected() {
        tab("Build")
        tap("Technique")
        compose.onNodeWithText("Technique 1.6 km").performTextReplacement("Drill day")
        tap("Tomorrow")
        compose.onAllNodesWithText("Tomorrow").assertCountEquals(2)
        val day = LocalDate.now().withDayOfMonth(if (LocalDate.now().dayOfMonth > 3) 1 else 28)
        tap("Pick")
        compose.onNodeWithText(day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US))).performClick()
        compose.onNodeWithText("OK").performClick()
        val shown = day.format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH))
        show(shown).assertIsDisplayed()

        tap("Add a set to Main set")
        choose("Set 3", "4×", "10×")
        choose("Set 3", "100 m", "200 m")
        choose("Set 3", "Freestyle", "Butterfly")
        show(hasText("Remove") and hasParent(hasAnyChild(hasText("8×")))).performClick()
        show("3200 m").assertIsDisplayed()
        show("4 sets · 300F@30,6x100F@20,10x200Y@20,300F", substring = true).assertIsDisplayed()
        tap("Save workout")

        compose.onNodeWithText("Workout Library").assertIsDisplayed()
        val first = compose.onAllNodes(hasClickAction() and hasText(" sets · ", substring = true))[0]
        listOf("Drill day", "3200 m · 4 sets · $shown", "Phone only · SELECTED").forEach { first.assertTextContains(it) }
    }

    @Test fun aWorkoutTheWatchCannotTakeIsNotSaved() {
        tab("Build")
        repeat(10) { tap("Add a set to Cool-down") }
        show("The watch supports at most 12 workout blocks.").assertIsDisplayed()
        show("Save workout").assertIsNotEnabled()
    }

    @Test fun editingKeepsTheIdAndSavesTheNewValues() {
        compose.onNode(hasText("Edit") and hasAnyAncestor(hasText("Easy 1.2 km"))).performClick()
        compose.onNodeWithText("Edit Workout").assertIsDisplayed()
        compose.onNodeWithText("Easy 1.2 km").performTextReplacement("Easy 1.4 km")
        choose("Set 1", "8×", "10×")
        tap("Save changes")
        tap("Send library")
        assertEquals(3, watch.library.size)
        assertEquals("Easy 1.4 km", watch.library.getValue("easy-1200")["name"])
        assertEquals("200F@20,10x100F@25,200B", watch.library.getValue("easy-1200")["plan"])
    }

    @Test fun saveAndSendPutsTheWholeLibraryOnTheWatch() {
        tab("Build")
        compose.onNodeWithText("Workout name (max 24)").performTextReplacement("Sprint 800")
        tap("Save and send")
        compose.onNodeWithText("Garmin Watch").assertIsDisplayed()
        show("Sync complete · 6 messages delivered").assertIsDisplayed()
        assertEquals(4, watch.library.size)
        assertEquals("Sprint 800", watch.library.getValue(watch.selectedId!!)["name"])
    }
}
