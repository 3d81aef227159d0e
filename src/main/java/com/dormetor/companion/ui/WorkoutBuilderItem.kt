/*
 * Draws one lazy-list entry for building a workout: a card whose body comes from a
 * WorkoutSummaryCard built from the given state and callbacks, whose Content is then composed.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.dormetor.companion.model.Workout
import com.dormetor.companion.model.WorkoutStep

import java.time.LocalDate

/**
 * The state holders are passed on as the same objects, not as copied values, so any write made
 * through them lands in the caller's state.
 */
@Composable
internal fun LazyItemScope.WorkoutBuilderItem(
    preview: Workout?,
    initial: Workout?,
    nameState: MutableState<String>,
    scheduledDateState: MutableState<LocalDate?>,
    steps: SnapshotStateList<WorkoutStep>,
    creating: Boolean,
    message: String?,
    onSave: (Workout) -> Unit,
    onSaveAndSend: (Workout) -> Unit,
) {
    Card(
        shape = LaneCardShape,
        colors = CardDefaults.cardColors(containerColor = Lane.tile),
    ) {
        // with makes the new object the receiver, so Content() resolves as its member.
        with(WorkoutSummaryCard(
            preview = preview,
            initial = initial,
            name = nameState,
            scheduledDate = scheduledDateState,
            steps = steps,
            creating = creating,
            message = message,
            onSave = onSave,
            onSaveAndSend = onSaveAndSend,
        )) { Content() }
    }
}
