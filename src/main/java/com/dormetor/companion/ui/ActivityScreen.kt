/*
 * Shows the swims read from the watch and an editor for one swim, built with Jetpack Compose.
 * SwimsScreen does not track which swim is selected. When the caller passes a selected summary, it
 * renders ActivityEditor instead of the list. Otherwise it shows every summary as an ActivityCard,
 * split into two sections by the reviewed flag. The editor holds each field as text, converts the
 * text back to numbers with per-field fallbacks, and passes a copied SwimSummary to onSave or
 * onCommit, leaving storage and selection changes to the caller.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormetor.companion.model.SwimSummary

/**
 * Picks editor or list purely from the summary argument, so leaving the editor means the caller
 * sets it back to null after onClose. Ids must be unique across all summaries: both sections key
 * their items by id inside one LazyColumn, and Compose rejects duplicate keys.
 */
@Composable
fun SwimsScreen(modifier: Modifier, summaries: List<SwimSummary>, summary: SwimSummary?, onOpen: (SwimSummary) -> Unit, onClose: () -> Unit, onSave: (SwimSummary) -> Unit, onCommit: (SwimSummary) -> Unit, onDelete: (SwimSummary) -> Unit) {
    // Returning early keeps the list from being composed underneath the editor.
    if (summary != null) {
        ActivityEditor(modifier, summary, onSave, onCommit, onClose, onDelete)
        return
    }
    // partition puts matching items first, so reviewed swims land in inConnect and all others in
    // readyToConnect. Each section header appears only when its list is non-empty.
    val (inConnect, readyToConnect) = summaries.partition { it.reviewed }
    LazyColumn(modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { FoundationLabel() }
        // With no summaries, only the label, this hint card and the trailing spacer are shown.
        if (summaries.isEmpty()) {
            item {
                Card(colors = glassCard()) {
                    Text("No swim yet.\nGo for a swim, then stop the Garmin watch before it syncs.", modifier = Modifier.padding(20.dp), style = MaterialTheme.typography.bodyLarge)
                }
            }
        }
        if (readyToConnect.isNotEmpty()) {
            item { Directive("READY TO CONNECT") }
            items(readyToConnect, key = { item -> item.id }) { item -> ActivityCard(item, onOpen) }
        }
        if (inConnect.isNotEmpty()) {
            item { Directive("IN CONNECT") }
            items(inConnect, key = { item -> item.id }) { item -> ActivityCard(item, onOpen) }
        }
        // Leaves 88 dp of scroll room below the last card.
        item { Spacer(Modifier.height(88.dp)) }
    }
}

/**
 * One tappable card per swim, and a tap anywhere on it calls onOpen with this item. Reviewed swims
 * use Lane.deck as the background, others Lane.tile.
 */
@Composable
internal fun ActivityCard(item: SwimSummary, onOpen: (SwimSummary) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onOpen(item) },
        shape = LaneCardShape,
        colors = CardDefaults.cardColors(containerColor = if (item.reviewed) Lane.deck else Lane.tile),
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.name, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                // pending is tested before reviewed, so a pending swim reads "FIX THEN CONNECT"
                // whichever section it sits in.
                Text(if (item.pending) "FIX THEN CONNECT" else if (item.reviewed) "IN CONNECT" else "REVIEW", color = Lane.block, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Text("${item.coachMeters} m · ${formatDuration(item.durationSeconds)}", fontWeight = FontWeight.Bold)
            // A zero heart rate or zero calories counts as missing and shows as "--". Lengths is
            // always printed, even when zero.
            Text("${if (item.avgHr > 0) "HR ${item.avgHr} bpm" else "HR --"} · ${if (item.calories > 0) "${item.calories} kcal" else "-- kcal"} · ${item.lengths} lengths", style = MaterialTheme.typography.bodySmall)
            // This line shows nativeMeters, while the bold line above uses coachMeters.
            Text("Garmin detected ${item.nativeMeters} m", color = Lane.rope, fontSize = 12.sp)
        }
    }
}

/**
 * Edits one swim without touching it until a button is pressed. Every field is text state
 * remembered under summary.id, so opening a different swim resets all fields. A new summary object
 * with the same id keeps whatever the user has typed. Save and Save + Connect each build a new
 * SwimSummary from the current text.
 */
@Composable
private fun ActivityEditor(modifier: Modifier, summary: SwimSummary, onSave: (SwimSummary) -> Unit, onCommit: (SwimSummary) -> Unit, onClose: () -> Unit, onDelete: (SwimSummary) -> Unit) {
    var name by remember(summary.id) { mutableStateOf(summary.name) }
    var meters by remember(summary.id) { mutableStateOf(summary.coachMeters.toString()) }
    var duration by remember(summary.id) { mutableStateOf(formatDuration(summary.durationSeconds)) }
    // Zero heart rate, calories and pool length start as empty text, and empty text converts back
    // to 0 on save, so an unset value round-trips as 0 instead of appearing as "0".
    val avgState = remember(summary.id) { mutableStateOf(if (summary.avgHr > 0) summary.avgHr.toString() else "") }
    val avg by avgState
    val maxState = remember(summary.id) { mutableStateOf(if (summary.maxHr > 0) summary.maxHr.toString() else "") }
    val max by maxState
    var calories by remember(summary.id) { mutableStateOf(if (summary.calories > 0) summary.calories.toString() else "") }
    var lengths by remember(summary.id) { mutableStateOf(summary.lengths.toString()) }
    var intervals by remember(summary.id) { mutableStateOf(summary.intervals.toString()) }
    var rest by remember(summary.id) { mutableStateOf(summary.restSeconds.toString()) }
    var pool by remember(summary.id) { mutableStateOf(if (summary.poolMeters > 0) summary.poolMeters.toString() else "") }
    // Avg and max heart rate, stroke and notes are held as MutableState objects so the state
    // itself can be handed to the item composables below, which read and write it. The delegated
    // avg, max, stroke and notes values are what the buttons read when saving.
    val strokeState = remember(summary.id) { mutableStateOf(summary.stroke) }
    val stroke by strokeState
    val notesState = remember(summary.id) { mutableStateOf(summary.notes) }
    val notes by notesState

    LazyColumn(modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { FoundationLabel() }
        item { SectionTitleItem(summary)(this) }
        item { Text("Garmin detected ${summary.nativeMeters} m. Enter what your coach meant.", style = MaterialTheme.typography.bodySmall) }
        item { Field("Workout name", name) { name = it } }
        item { NumberField("Coach distance (m)", meters) { meters = it } }
        // Duration uses the plain Field because "m:ss" text contains a colon, which NumberField
        // would reject.
        item { Field("Duration", duration) { duration = it } }
        item { ActivityEditorAvgHr(avgState)(this) }
        item { ActivityEditorMaxHr(maxState)(this) }
        item { NumberField("Calories", calories) { calories = it } }
        item { NumberField("Lengths", lengths) { lengths = it } }
        item { NumberField("Intervals", intervals) { intervals = it } }
        item { NumberField("Rest per interval (s)", rest) { rest = it } }
        item { NumberField("Pool length (m)", pool) { pool = it } }
        item { StrokeFieldItem(strokeState)(this) }
        item { NotesFieldItem(notesState)(this) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Text that does not parse falls back per field. Coach distance and lengths keep
                // the original values, duration keeps the original through parseDuration, and
                // every other number becomes 0. For example, clearing the distance field keeps
                // summary.coachMeters, while clearing calories stores 0. reviewed is copied
                // unchanged here.
                OutlinedButton(onClick = { onCommit(summary.copy(name = name, coachMeters = meters.toIntOrNull() ?: summary.coachMeters, durationSeconds = parseDuration(duration, summary.durationSeconds), avgHr = avg.toIntOrNull() ?: 0, maxHr = max.toIntOrNull() ?: 0, calories = calories.toIntOrNull() ?: 0, lengths = lengths.toIntOrNull() ?: summary.lengths, intervals = intervals.toIntOrNull() ?: 0, restSeconds = rest.toIntOrNull() ?: 0, poolMeters = pool.toIntOrNull() ?: 0, stroke = stroke, notes = notes)) }, modifier = Modifier.weight(1f)) { Text("Save + Connect") }
                // Same conversion as Save + Connect, but reviewed is forced to false, so after a
                // plain save the swim is listed under READY TO CONNECT.
                Button(onClick = { onSave(summary.copy(name = name, coachMeters = meters.toIntOrNull() ?: summary.coachMeters, durationSeconds = parseDuration(duration, summary.durationSeconds), avgHr = avg.toIntOrNull() ?: 0, maxHr = max.toIntOrNull() ?: 0, calories = calories.toIntOrNull() ?: 0, lengths = lengths.toIntOrNull() ?: summary.lengths, intervals = intervals.toIntOrNull() ?: 0, restSeconds = rest.toIntOrNull() ?: 0, poolMeters = pool.toIntOrNull() ?: 0, stroke = stroke, notes = notes, reviewed = false)) }, modifier = Modifier.weight(1f)) { Text("Save") }
            }
        }
        // Delete passes the summary as it arrived, not the edited field values.
        item {
            TextButton(onClick = onClose) { Text("Back to swims") }
            Button(
                onClick = { onDelete(summary) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD0554A)),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("DELETE ACTIVITY")
            }
        }
        item { Spacer(Modifier.height(80.dp)) }
    }
}

/**
 * Free-text field that passes every edit through unchanged.
 */
@Composable
internal fun Field(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(value, onValueChange, modifier = Modifier.fillMaxWidth(), label = { Text(label) })
}

/**
 * "".all(...) is true, so an emptied field is still accepted. This is how the editor's optional
 * numbers get cleared back to empty text.
 */
@Composable
internal fun NumberField(label: String, value: String, onValueChange: (String) -> Unit) {
    // Input containing any non-digit is ignored rather than filtered
    OutlinedTextField(value, { if (it.all(Char::isDigit)) onValueChange(it) }, modifier = Modifier.fillMaxWidth(), label = { Text(label) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
}

/**
 * Reads "m:ss" as minutes * 60 + seconds, or a bare number as seconds: both "12:30" and "750" give
 * 750. Any part that is not an integer, or more than one colon as in "1:02:03", returns fallback.
 * The seconds part is not range-checked, so "1:75" gives 135.
 */
internal fun parseDuration(text: String, fallback: Int): Int {
    val parts = text.trim().split(":")
    return if (parts.size == 2) (parts[0].toIntOrNull() ?: return fallback) * 60 + (parts[1].toIntOrNull() ?: return fallback) else text.toIntOrNull() ?: fallback
}

// The editor's field states as the *FieldItem classes read and write them.
internal fun activityEditorPool(state: MutableState<String>) = state.value
internal fun setActivityEditorPool(state: MutableState<String>, value: String) { state.value = value }
internal fun activityEditorRest(state: MutableState<String>) = state.value
internal fun setActivityEditorRest(state: MutableState<String>, value: String) { state.value = value }
internal fun activityEditorIntervals(state: MutableState<String>) = state.value
internal fun setActivityEditorIntervals(state: MutableState<String>, value: String) { state.value = value }
internal fun activityEditorNotes(state: MutableState<String>) = state.value
internal fun setActivityEditorNotes(state: MutableState<String>, value: String) { state.value = value }
internal fun activityEditorStroke(state: MutableState<String>) = state.value
internal fun setActivityEditorStroke(state: MutableState<String>, value: String) { state.value = value }

/** Seconds as "m:ss", the form parseDuration reads back: 750 becomes "12:30". */
internal fun formatDuration(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)

/**
 * Caption shown at the top of both the list and the editor.
 */
@Composable
private fun FoundationLabel() {
    Text("SWIMS FROM THE WATCH", style = MaterialTheme.typography.labelSmall)
}

/**
 * Lane.tile at 70% opacity, used for the empty-list hint card.
 */
@Composable
private fun glassCard() = CardDefaults.cardColors(containerColor = Lane.tile.copy(alpha = 0.7f))

/**
 * Section header naming the group of cards that follows it.
 */
@Composable
private fun Directive(text: String) {
    Text(text, color = Lane.block, style = MaterialTheme.typography.labelSmall)
}

/**
 * Title above a smaller subtitle, stacked 4 dp apart.
 */
@Composable
internal fun SectionTitle(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, style = MaterialTheme.typography.headlineMedium)
        Text(subtitle, style = MaterialTheme.typography.bodySmall)
    }
}
