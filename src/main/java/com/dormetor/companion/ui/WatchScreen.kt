/*
 * Renders the watch tab and a compact watch strip from the devices, sync state and workouts the
 * caller passes in. WatchScreen uses watchStatus to split workouts into those already on the watch
 * and those still needing sync, and places a SyncPanel above both groups. SyncPanel lists the
 * paired devices, shows progress through SyncStatus, and reports taps back through onSelectDevice
 * and onSync. WatchStrip shows a single device with a hint from watchHint. Nothing here holds its
 * own state, so every choice follows from the parameters on each recomposition.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmin.android.connectiq.IQDevice
import com.dormetor.companion.garmin.SyncState
import com.dormetor.companion.garmin.WatchDevice
import com.dormetor.companion.model.WatchCopyStatus
import com.dormetor.companion.model.Workout

@Composable fun WatchScreen(
    modifier: Modifier, devices: List<WatchDevice>, selectedDeviceId: Long?,
    syncState: SyncState, workouts: List<Workout>, watchUpdated: Map<String, Long>,
    nextName: String?, onSelectDevice: (Long) -> Unit, onSync: () -> Unit,
) {
    // The two filters are exact complements, so each workout lands in exactly one group. Any
    // status other than ON_WATCH, such as CHANGED, counts as pending. watchStatus runs twice for
    // every workout.
    val onWatch = workouts.filter { watchStatus(it, watchUpdated) == WatchCopyStatus.ON_WATCH }
    val pending = workouts.filter { watchStatus(it, watchUpdated) != WatchCopyStatus.ON_WATCH }
    LazyColumn(modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { ScreenHeader("Watch", "Connect Garmin and send workouts") }
        item { SyncPanel(devices, selectedDeviceId, syncState, workouts.size, nextName, onSelectDevice, onSync) }
        item { SectionLabel("On the watch", "${onWatch.size} synced") }
        // An empty panel takes the place of rows when nothing is on the watch. The pending section
        // below is left out entirely when it has no workouts.
        if (onWatch.isEmpty()) item { EmptyPanel("Nothing on the watch", "Send the library to copy workouts onto the watch.") }
        else items(onWatch, key = { it.id }) { WatchWorkoutRow(it, nextName) }
        if (pending.isNotEmpty()) {
            item { SectionLabel("Needs sync", "${pending.size} workouts") }
            // The "pending-" prefix keeps these lazy-list keys distinct from the on-watch rows,
            // which use the bare id.
            items(pending, key = { "pending-${it.id}" }) { workout ->
                WorkoutListRow(workout, watchUpdated)
            }
        }
        // Adds 8dp after the last item, on top of the 20dp content padding.
        item { Spacer(Modifier.height(8.dp)) }
    }
}

@Composable fun WatchStrip(devices: List<WatchDevice>, selectedDeviceId: Long?, syncState: SyncState, onOpenWatch: () -> Unit) {
    // Falls back to the first device when selectedDeviceId is null or matches no device. The
    // result is null only when the list is empty.
    val device = devices.firstOrNull { it.id == selectedDeviceId } ?: devices.firstOrNull()
    Card(Modifier.fillMaxWidth().clickable(onClick = onOpenWatch), shape = LaneCardShape, colors = CardDefaults.cardColors(containerColor = Lane.tile)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The dot is lit only for a connected watch that has DormeTor installed. This matches
            // the per-device dot in SyncPanel.
            StatusDot(device != null && device.dormeTorInstalled && device.status == IQDevice.IQDeviceStatus.CONNECTED)
            Spacer(Modifier.size(10.dp))
            // weight(1f) gives the text column the leftover width, which keeps the WATCH label
            // pinned to the end of the row.
            Column(Modifier.weight(1f)) {
                Text(device?.name ?: "No Garmin watch", fontWeight = FontWeight.Bold)
                Text(watchHint(device, syncState), style = MaterialTheme.typography.bodySmall)
            }
            Text("WATCH", color = Lane.block, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable fun SyncPanel(devices: List<WatchDevice>, selectedDeviceId: Long?, syncState: SyncState, workoutCount: Int, nextName: String?, onSelectDevice: (Long) -> Unit, onSync: () -> Unit) {
    Card(shape = LaneCardShape, colors = CardDefaults.cardColors(containerColor = Lane.tile), elevation = CardDefaults.cardElevation(0.dp)) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("SEND TO THE WATCH", style = MaterialTheme.typography.labelSmall)
            Text("Copy the phone library onto the watch.", style = MaterialTheme.typography.titleLarge)
            // The "Next swim" line appears only when nextName is non-null.
            nextName?.let { Text("Next swim: $it", color = Lane.block, fontWeight = FontWeight.Bold) }
            if (devices.isEmpty()) Text("Open Garmin Connect, pair the watch, then come back.", style = MaterialTheme.typography.bodyMedium)
            else devices.forEach { device ->
                val selected = device.id == selectedDeviceId
                // Modifier order matters here. The highlight and the click area are applied before
                // the padding, so both cover the padded space. Tapping anywhere on the row passes
                // that device's id to onSelectDevice.
                Row(Modifier.fillMaxWidth().background(if (selected) Color.White.copy(alpha = .1f) else Color.Transparent, RoundedCornerShape(12.dp)).clickable { onSelectDevice(device.id) }.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    StatusDot(device.status == IQDevice.IQDeviceStatus.CONNECTED && device.dormeTorInstalled)
                    Spacer(Modifier.size(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text(device.name, fontWeight = FontWeight.Bold)
                        Text(deviceLine(device), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                    Text(if (selected) "SELECTED" else "CHOOSE", color = Lane.block, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            SyncStatus(syncState)
            // The count is the whole workout list from WatchScreen, not just the pending ones. The
            // button is disabled when there are no devices or while a send is running, so a second
            // sync cannot start mid-send.
            GoButton("Send $workoutCount workouts to watch", enabled = devices.isNotEmpty() && syncState !is SyncState.Sending, onClick = onSync)
        }
    }
}

/**
 * An exhaustive when over the five SyncState cases, each emitting a single composable.
 */
@Composable fun SyncStatus(state: SyncState) = when (state) {
    SyncState.Starting -> Text("Starting Garmin Connect…", fontSize = 12.sp)
    SyncState.Ready -> Text("Garmin Connect is ready.", color = Lane.block, fontSize = 12.sp)
    is SyncState.Sending -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A total of 0 yields 0f instead of dividing by zero. For example, 3 of 12 completed gives
        // 0.25.
        LinearProgressIndicator({ if (state.total == 0) 0f else state.completed.toFloat() / state.total }, Modifier.fillMaxWidth())
        Text("Sending ${state.completed}/${state.total}", fontSize = 12.sp)
    }
    is SyncState.Complete -> Text("Sync complete · ${state.count} messages delivered", color = Lane.block, fontSize = 12.sp)
    is SyncState.Problem -> Text(state.message, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
}

/**
 * The install check comes first, so a connected watch without DormeTor still asks for the install
 * rather than showing ready.
 */
private fun deviceLine(device: WatchDevice) = when {
    !device.dormeTorInstalled -> "Install DormeTor on this watch"
    // Reached only once DormeTor is installed. Any status other than CONNECTED falls through to
    // the queued-messages line.
    device.status == IQDevice.IQDeviceStatus.CONNECTED -> "Connected · ready"
    else -> "Paired · messages will queue"
}

// Sync progress and errors take precedence over the device's own state.
private fun watchHint(device: WatchDevice?, state: SyncState) = when (state) {
    is SyncState.Problem -> state.message
    is SyncState.Complete -> "Library is on the watch"
    is SyncState.Sending -> "Sending ${state.completed}/${state.total}"
    else -> when {
        // Reached only for the Starting and Ready states, so the device's own condition decides
        // the hint.
        device == null -> "Open Garmin Connect first"
        !device.dormeTorInstalled -> "DormeTor is not installed"
        device.status == IQDevice.IQDeviceStatus.CONNECTED -> "Connected · tap to send"
        else -> "Paired · tap to send"
    }
}

@Composable fun StatusDot(lit: Boolean) {
    // A lit dot uses Lane.block, and an unlit one uses Lane.warn.
    Box(Modifier.size(10.dp).background(if (lit) Lane.block else Lane.warn, CircleShape))
}

@Composable fun WatchWorkoutRow(workout: Workout, nextName: String?) {
    Card(shape = LaneCardShape, colors = CardDefaults.cardColors(containerColor = Lane.deck)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(workout.name, fontWeight = FontWeight.Bold)
                // encodedPlan is shown as-is after the planned distance.
                Text("${workout.plannedMeters} m · ${workout.encodedPlan}", style = MaterialTheme.typography.bodySmall)
            }
            // NEXT is matched by name, so every workout sharing the next name gets the tag.
            if (workout.name == nextName) Text("NEXT", color = Lane.block, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable fun WorkoutListRow(workout: Workout, watchUpdated: Map<String, Long>) {
    Card(shape = LaneCardShape, colors = CardDefaults.cardColors(containerColor = Lane.deck)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(workout.name, fontWeight = FontWeight.Bold)
                Text("${workout.plannedMeters} m", style = MaterialTheme.typography.bodySmall)
            }
            // WatchScreen passes only pending workouts here, and watchStatus is evaluated again
            // for each row. Any status other than CHANGED shows PHONE ONLY.
            Text(
                if (watchStatus(workout, watchUpdated) == WatchCopyStatus.CHANGED) "CHANGED" else "PHONE ONLY",
                color = Lane.warn, style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
