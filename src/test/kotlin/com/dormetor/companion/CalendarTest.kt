package com.dormetor.companion

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dormetor.companion.stubs.GarminConnectStandIn
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarTest : StartedApp(GarminConnectStandIn.Watch(31L, "Venu 3")) {
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun assertUnder(label: String, vararg names: String) = names.forEach { assertTrue(top(label) < top(it)) }

    @Test fun workoutsStandUnderTheirDatesAndOpenInBuild() {
        tab("Calendar")
        compose.onNodeWithText("Swim Calendar").assertIsDisplayed()
        val inThreeDays = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH))
        assertUnder("Tomorrow", "Technique 1.6 km")
        assertUnder(inThreeDays, "Threshold 2 km")
        assertUnder("No date", "Easy 1.2 km")
        assertTrue(top("Technique 1.6 km") < top(inThreeDays) && top("Threshold 2 km") < top("No date"))

        tap("Threshold 2 km")
        compose.onNodeWithText("Edit Workout").assertIsDisplayed()
        compose.onNodeWithText("Threshold 2 km").assertIsDisplayed()
        tab("Calendar")
        tap("Plan a new swim")
        compose.onNodeWithText("New Workout").assertIsDisplayed()
    }

    @Test fun aDateGivenInBuildPlacesTheWorkout() {
        tab("Calendar")
        tap("Easy 1.2 km")
        tap("Today")
        tap("Save changes")
        tab("Calendar")
        assertUnder("Today", "Easy 1.2 km")
        assertTrue(top("Easy 1.2 km") < top("Tomorrow"))
        compose.onNodeWithText("No date").assertDoesNotExist()
    }
}
