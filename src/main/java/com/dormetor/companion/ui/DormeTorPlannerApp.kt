/*
 * Root Compose screen of the companion app: it collects the workout repository's and the Garmin
 * sync manager's flows into state and switches among five screens from a bottom navigation bar.
 * Screens get plain values and report user actions through callbacks. Those callbacks write to the
 * repository or the sync manager, then update local navigation state: the current screen, the
 * workout being edited, the swim being reviewed and the last save error. Workout saves run inside
 * runCatching, so a failure keeps the user in the builder with a message instead of navigating
 * away. The newest swim summary, if unreviewed, takes over the Swims screen automatically.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.LocalLibrary
import androidx.compose.material.icons.filled.Pool
import androidx.compose.material.icons.filled.Watch
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dormetor.companion.data.WorkoutRepository
import com.dormetor.companion.garmin.GarminSyncManager
import com.dormetor.companion.model.SwimSummary
import com.dormetor.companion.model.Workout

/**
 * The opt-in is needed because Material3 marks TopAppBar and its color defaults as experimental
 * API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DormeTorPlannerApp(
    repository: WorkoutRepository,
    syncManager: GarminSyncManager
) {
    // Each flow is collected with lifecycle awareness, so collection pauses while the UI is
    // stopped and any new emission recomposes this function.
    val workouts by repository.workouts.collectAsStateWithLifecycle()
    val summaries by repository.summaries.collectAsStateWithLifecycle()
    val selectedWorkoutId by repository.selectedWorkoutId.collectAsStateWithLifecycle()
    val watchUpdated by repository.watchUpdated.collectAsStateWithLifecycle()
    val watchSelectedId by repository.watchSelectedId.collectAsStateWithLifecycle()
    val watchSyncedAt by repository.watchSyncedAt.collectAsStateWithLifecycle()
    val devices by syncManager.devices.collectAsStateWithLifecycle()
    val selectedDeviceId by syncManager.selectedDeviceId.collectAsStateWithLifecycle()
    val syncState by syncManager.state.collectAsStateWithLifecycle()
    // Navigation and edit state use remember, not rememberSaveable, so it lives only as long as
    // this composition and returns to the Library with nothing open when the composition is
    // recreated.
    var screen by remember { mutableStateOf(Screen.LIBRARY) }
    // Null means the builder creates a new workout; the top bar title and WorkoutBuilder both
    // branch on this value.
    var editing by remember { mutableStateOf<Workout?>(null) }
    var editingSwim by remember { mutableStateOf<SwimSummary?>(null) }
    // Holds the message of the last exception thrown by repository.save; it is cleared on a
    // successful save and when a new workout is started from Library or Calendar.
    var saveError by remember { mutableStateOf<String?>(null) }

    // Open the newest swim for review when it has not been reviewed yet
    val newest = summaries.firstOrNull()
    // Keying on both id and reviewed reruns the effect when a different swim becomes first in the
    // list or when the first swim's flag changes; once it turns reviewed the rerun does nothing.
    LaunchedEffect(newest?.id, newest?.reviewed) {
        if (newest != null && !newest.reviewed) {
            editingSwim = newest
            // This switches the screen whichever tab the user was on, so an unreviewed swim pulls
            // the user to Swims.
            screen = Screen.SWIMS
        }
    }

    Scaffold(
        containerColor = Lane.water,
        topBar = {
            Column(Modifier.background(Lane.water)) {
                LaneHeader()
                TopAppBar(
                    title = {
                        Text(
                            when (screen) {
                                // The title follows the current screen, and on Builder and Swims
                                // it also depends on whether something is open for editing.
                                Screen.LIBRARY -> "Workout Library"
                                Screen.BUILDER -> if (editing == null) "New Workout" else "Edit Workout"
                                Screen.CALENDAR -> "Swim Calendar"
                                Screen.SWIMS -> if (editingSwim != null) "Reflect on Swim" else "Recent Swim"
                                Screen.WATCH -> "Garmin Watch"
                            },
                            fontWeight = FontWeight.ExtraBold
                        )
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Lane.water
                    )
                )
            }
        },
        bottomBar = {
            NavigationBar(containerColor = Lane.deck) {
                NavigationBarItem(
                    selected = screen == Screen.LIBRARY,
                    onClick = { screen = Screen.LIBRARY },
                    icon = { Icon(Icons.Default.LocalLibrary, null) },
                    label = { Text("Library") }
                )
                // Tapping Build always clears the edit target, so the tab opens an empty builder
                // even after a workout was being edited.
                NavigationBarItem(
                    selected = screen == Screen.BUILDER,
                    onClick = {
                        editing = null
                        screen = Screen.BUILDER
                    },
                    icon = { Icon(Icons.Default.Add, null) },
                    label = { Text("Build") }
                )
                NavigationBarItem(
                    selected = screen == Screen.CALENDAR,
                    onClick = { screen = Screen.CALENDAR },
                    icon = { Icon(Icons.Default.CalendarMonth, null) },
                    label = { Text("Calendar") }
                )
                // The Swims tab leaves editingSwim untouched, so a reflection left open is still
                // shown when the user comes back.
                NavigationBarItem(
                    selected = screen == Screen.SWIMS,
                    onClick = { screen = Screen.SWIMS },
                    icon = { Icon(Icons.Default.Pool, null) },
                    label = { Text("Swims") }
                )
                NavigationBarItem(
                    selected = screen == Screen.WATCH,
                    onClick = { screen = Screen.WATCH },
                    icon = { Icon(Icons.Default.Watch, null) },
                    label = { Text("Watch") }
                )
            }
        }
    ) { padding ->
        when (screen) {
            // Deleting removes the workout from the repository first and then asks the sync
            // manager to drop the same id from the watch.
            Screen.LIBRARY -> LibraryScreen(
                modifier = Modifier.padding(padding),
                workouts = workouts,
                summaries = summaries,
                selectedWorkoutId = selectedWorkoutId,
                watchUpdated = watchUpdated,
                watchSelectedId = watchSelectedId,
                watchSyncedAt = watchSyncedAt,
                devices = devices,
                selectedDeviceId = selectedDeviceId,
                syncState = syncState,
                onSelect = repository::select,
                onEdit = {
                    editing = it
                    screen = Screen.BUILDER
                },
                onNew = {
                    editing = null
                    saveError = null
                    screen = Screen.BUILDER
                },
                onDelete = {
                    repository.delete(it.id)
                    syncManager.removeFromWatch(it.id)
                },
                onOpenWatch = { screen = Screen.WATCH },
                onSync = {
                    syncManager.syncLibrary(workouts, selectedWorkoutId)
                }
            )

            // Both save callbacks share one pattern: on failure the exception message becomes
            // saveError and the screen stays on the builder; on success they differ only in where
            // they navigate.
            Screen.BUILDER -> WorkoutBuilder(
                modifier = Modifier.padding(padding),
                workout = editing,
                saveError = saveError,
                onSave = { workout ->
                    runCatching { repository.save(workout) }
                        .onSuccess {
                            // The saved workout becomes both the edit target and the repository's
                            // selection before the user returns to the library.
                            editing = workout
                            repository.select(workout.id)
                            saveError = null
                            screen = Screen.LIBRARY
                        }
                        .onFailure { saveError = it.message }
                },
                onSaveAndSend = { workout ->
                    runCatching { repository.save(workout) }
                        .onSuccess {
                            editing = workout
                            repository.select(workout.id)
                            saveError = null
                            // This reads the flow's current value instead of the workouts list
                            // captured at the last composition, which may not include the save
                            // just made. The new workout's id is passed as the selected one.
                            syncManager.syncLibrary(repository.workouts.value, workout.id)
                            screen = Screen.WATCH
                        }
                        .onFailure { saveError = it.message }
                }
            )

            // The calendar uses the same transitions as the library: editing opens the builder on
            // an existing workout, and creating opens it empty with any old save error cleared.
            Screen.CALENDAR -> CalendarScreen(
                modifier = Modifier.padding(padding),
                workouts = workouts,
                onEdit = {
                    editing = it
                    screen = Screen.BUILDER
                },
                onCreate = {
                    editing = null
                    saveError = null
                    screen = Screen.BUILDER
                }
            )

            // With editingSwim null the screen lists summaries; otherwise it shows that swim for
            // reflection. Every closing action resets it to null, and commit sends the swim to the
            // watch before saving it locally.
            Screen.SWIMS -> SwimsScreen(
                modifier = Modifier.padding(padding),
                summaries = summaries,
                summary = editingSwim,
                onOpen = { editingSwim = it },
                onClose = { editingSwim = null },
                onSave = { swim ->
                    repository.saveSummary(swim)
                    editingSwim = null
                },
                onCommit = { swim ->
                    syncManager.commitToWatch(swim)
                    repository.saveSummary(swim)
                    editingSwim = null
                },
                onDelete = {
                    repository.deleteSummary(it.id)
                    editingSwim = null
                }
            )

            // nextName is the name of the workout whose id matches the watch's reported selection,
            // or null if no workout in the list matches. Syncing here sends the phone's
            // selectedWorkoutId.
            Screen.WATCH -> WatchScreen(
                modifier = Modifier.padding(padding),
                devices = devices,
                selectedDeviceId = selectedDeviceId,
                syncState = syncState,
                workouts = workouts,
                watchUpdated = watchUpdated,
                nextName = workouts.firstOrNull { it.id == watchSelectedId }?.name,
                onSelectDevice = syncManager::selectDevice,
                onSync = { syncManager.syncLibrary(workouts, selectedWorkoutId) }
            )
        }
    }
}
