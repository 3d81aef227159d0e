package com.dormetor.companion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dormetor.companion.garmin.SyncState
import com.dormetor.companion.garmin.WatchDevice
import com.dormetor.companion.model.SwimSummary
import com.dormetor.companion.model.WatchCopyStatus
import com.dormetor.companion.model.Workout
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

@Composable
fun LibraryScreen(
    modifier: Modifier, workouts: List<Workout>, summaries: List<SwimSummary>, selectedWorkoutId: String?,
    watchUpdated: Map<String, Long>, watchSelectedId: String?, watchSyncedAt: Long?, devices: List<WatchDevice>,
    selectedDeviceId: Long?, syncState: SyncState, onSelect: (String) -> Unit, onEdit: (Workout) -> Unit,
    onNew: () -> Unit, onDelete: (Workout) -> Unit, onOpenWatch: () -> Unit, onSync: () -> Unit,
) {
    val (onWatch, needsSend) = workouts.partition { watchStatus(it, watchUpdated) == WatchCopyStatus.ON_WATCH }
    val openWatch = remember { mutableStateOf(true) }
    val openPhone = remember { mutableStateOf(true) }
    val pendingDelete: MutableState<Workout?> = remember { mutableStateOf(null) }
    val onSelectWorkout: (Workout) -> Unit = { onSelect(it.id) }
    LazyColumn(modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { WatchStrip(devices, selectedDeviceId, syncState, onOpenWatch) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedButton(onClick = onNew, modifier = Modifier.weight(1f), shape = LaneGoShape) { Text("New workout") }
                Button(onClick = onSync, enabled = devices.isNotEmpty() && syncState !is SyncState.Sending, modifier = Modifier.weight(1f), shape = LaneGoShape) {
                    Text("Send library")
                }
            }
        }
        val lastSync = watchSyncedAt?.let {
            val next = workouts.firstOrNull { it.id == watchSelectedId }?.name
            "Synced " + DateTimeFormatter.ofPattern("d MMM, HH:mm", Locale.ENGLISH).format(Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault())) +
                (next?.let { name -> " · next swim: $name" } ?: "")
        }
        item { WorkoutGroup("On the watch", onWatch.size, lastSync ?: "Not sent to the watch yet", openWatch.value) { openWatch.value = !openWatch.value } }
        if (openWatch.value) {
            items(onWatch.size, key = { onWatch[it].id }) { WorkoutItem(onWatch, selectedWorkoutId, onSelectWorkout, onEdit, pendingDelete)(this, it) }
        }
        item { NeedsSendItem(needsSend, openPhone)(this) }
        if (openPhone.value) {
            items(needsSend.size, key = { "phone-" + needsSend[it].id }) {
                WorkoutItemWithWatchStatus(needsSend, selectedWorkoutId, watchUpdated, onSelectWorkout, onEdit, pendingDelete)(this, it)
            }
        }
        if (summaries.isNotEmpty()) {
            item { SectionLabel("Recent swims", "${summaries.size} swims") }
            items(minOf(3, summaries.size)) { SummaryItem(summaries)(this, it) }
        }
    }
    // Deleting asks first; the delete action only marks the workout.
    pendingDelete.value?.let { workout ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text("Delete ${workout.name}?") },
            text = { Text("It is removed from this phone and from the watch.") },
            confirmButton = { TextButton(onClick = { pendingDelete.value = null; onDelete(workout) }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { Text("Cancel") } },
        )
    }
}

internal class SelectWorkoutAction(
    private val onSelectWorkout: (Workout) -> Unit,
    private val workout: Workout,
) : () -> Unit {
    override fun invoke() {
        onSelectWorkout(workout)
    }
}

internal class EditWorkoutAction(
    private val onEdit: (Workout) -> Unit,
    private val workout: Workout,
) : () -> Unit {
    override fun invoke() {
        onEdit(workout)
    }
}

@Composable
internal fun WorkoutGroup(title: String, count: Int, hint: String, open: Boolean, onToggle: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("$title ($count)", color = Lane.rope, fontWeight = FontWeight.Bold)
            Text(hint, style = MaterialTheme.typography.bodySmall)
        }
        Text(if (open) "HIDE" else "SHOW", style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
internal fun WorkoutCard(workout: Workout, selected: Boolean, status: WatchCopyStatus, onSelect: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect),
        shape = LaneCardShape,
        colors = CardDefaults.cardColors(containerColor = if (selected) Lane.tile else Lane.deck),
    ) {
        Row(Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(workout.name, style = MaterialTheme.typography.titleLarge)
                Text(
                    "${workout.plannedMeters} m · ${workout.steps.size} sets · ${workout.scheduledDate?.let(::friendlyDate) ?: "No date"}",
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    when (status) {
                        WatchCopyStatus.ON_WATCH -> "On the watch"
                        WatchCopyStatus.CHANGED -> "Changed since sync"
                        WatchCopyStatus.PHONE_ONLY -> "Phone only"
                    } + if (selected) " · SELECTED" else "",
                    color = if (status == WatchCopyStatus.ON_WATCH) Lane.block else Lane.warn,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Column {
                TextButton(onClick = onEdit) { Text("Edit") }
                TextButton(onClick = onDelete) { Text("Delete") }
            }
        }
    }
}

@Composable
internal fun SummaryCard(summary: SwimSummary) {
    Card(Modifier.fillMaxWidth(), shape = LaneCardShape, colors = CardDefaults.cardColors(containerColor = Lane.deck)) {
        Column(Modifier.padding(16.dp)) {
            Text(summary.name, fontWeight = FontWeight.Bold)
            Text("${summary.coachMeters} m · ${formatDuration(summary.durationSeconds)} · ${summary.modeName()}", style = MaterialTheme.typography.bodySmall)
        }
    }
}
