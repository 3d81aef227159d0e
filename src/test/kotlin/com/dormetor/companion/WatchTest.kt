/*
 * Robolectric UI tests of the Watch tab against GarminConnectStandIn, run with three watches: one
 * connected with DormeTor, one paired but disconnected, and one without the watch app. They cover
 * choosing a watch, a send whose progress advances as the main looper's clock is moved, and how
 * errors are worded. The smaller classes below start the app with Garmin Connect missing, outdated
 * or with no watch paired, and check the message each case shows.
 */
package com.dormetor.companion

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import com.dormetor.companion.data.WorkoutRepository
import com.dormetor.companion.stubs.GarminConnectStandIn
import com.dormetor.companion.stubs.GarminConnectStandIn.Watch
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WatchTest : StartedApp(Watch(41L, "Forerunner 965"), Watch(42L, "Venu 3", connected = false), Watch(43L, "Instinct 2", appInstalled = false)) {
    private val forerunner = garmin.watches[0]

    @Test fun listsThePairedWatchesAndChoosesOne() {
        tab("Watch")
        // Forerunner 965 is selected before any tap.
        show(hasText("Forerunner 965") and hasText("Connected · ready") and hasText("SELECTED")).assertIsDisplayed()
        // A disconnected watch is still offered, and its messages are said to queue.
        show(hasText("Venu 3") and hasText("Paired · messages will queue") and hasText("CHOOSE")).assertIsDisplayed()
        show(hasText("Instinct 2") and hasText("Install DormeTor on this watch")).assertIsDisplayed()
        tap("Venu 3")
        show(hasText("Venu 3") and hasText("SELECTED")).assertIsDisplayed()
        show(hasText("Forerunner 965") and hasText("CHOOSE")).assertIsDisplayed()
    }

    @Test fun sendingShowsProgressThenPutsTheLibraryOnTheWatch() {
        // Tapping this workout first makes it the one the send selects on the watch, which
        // selectedId checks below.
        tap("Threshold 2 km")
        tab("Watch")
        // Each message now waits 1000 ms on the main looper before its status broadcast, so
        // progress shows between messages.
        forerunner.transferMillis = 1_000
        tap("Send 3 workouts to watch")
        show("Sending 0/5").assertIsDisplayed()
        // Moving the looper clock by 1000 ms runs only the first delayed status, giving 1/5. The
        // five seconds after that cover the other four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000))
        show("Sending 1/5").assertIsDisplayed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        show("Sync complete · 5 messages delivered").assertIsDisplayed()

        val workouts = WorkoutRepository(compose.activity).workouts.value
        // The watch's library is a linked map, so this also checks that workouts arrive in
        // repository order with the same encoded plans.
        assertEquals(workouts.map { it.id to it.encodedPlan }, forerunner.library.map { (id, upsert) -> id to upsert["plan"] })
        assertEquals("threshold-2000", forerunner.selectedId)
        show("On the watch").assertIsDisplayed()
        show("Next swim: Threshold 2 km").assertIsDisplayed()
        // The NEXT badge must sit in the same row as Threshold 2 km.
        show(hasText("NEXT") and hasParent(hasAnyChild(hasText("Threshold 2 km")))).assertIsDisplayed()
    }

    @Test fun errorsAreShownAsGarminSyncManagerWordsThem() {
        tab("Watch")
        tap("Instinct 2")
        tap("Send 3 workouts to watch")
        show("Install DormeTor on this watch before syncing.").assertIsDisplayed()

        tap("Forerunner 965")
        // The first message fails with status 1 and the sync stops there. No later upsert lands,
        // so the library stays empty.
        forerunner.failTransfers = 1
        tap("Send 3 workouts to watch")
        show("Sync stopped: failure during transfer").assertIsDisplayed()
        assertEquals(0, forerunner.library.size)

        // With room for two, the third new workout is rejected. The library.status reply then
        // reads full, and the app passes that word on.
        forerunner.capacity = 2
        tap("Send 3 workouts to watch")
        show("The watch rejected part of the sync: full").assertIsDisplayed()
        assertEquals(2, forerunner.library.size)
    }
}

@RunWith(RobolectricTestRunner::class)
class WatchWithoutGarminConnectTest : StartedApp(Watch(51L, "Forerunner 965"), installed = false) {
    @Test fun asksToInstallGarminConnect() {
        tab("Watch")
        show("Install Garmin Connect to sync workouts.").assertIsDisplayed()
    }
}

@RunWith(RobolectricTestRunner::class)
class WatchWithOutdatedGarminConnectTest : StartedApp(Watch(61L, "Forerunner 965"), versionCode = 10_000) {
    @Test fun asksToUpdateGarminConnect() {
        tab("Watch")
        show("Update Garmin Connect before syncing.").assertIsDisplayed()
    }
}

@RunWith(RobolectricTestRunner::class)
class NoWatchPairedTest : StartedApp() {
    @Test fun saysSoAndCannotSend() {
        tab("Watch")
        show("Open Garmin Connect, pair the watch, then come back.").assertIsDisplayed()
        // Sending stays disabled while no watch is paired.
        show("Send 3 workouts to watch").assertIsNotEnabled()
        compose.onNodeWithText("Nothing on the watch").assertIsDisplayed()
    }
}
