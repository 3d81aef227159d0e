/*
 * Renders the workout at index i as a WorkoutCard in the same way as WorkoutItem, but derives each
 * row's watch copy status from watchUpdated, a map from String to Long. Selection is true only
 * when selectedWorkoutId equals the workout's id.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dormetor.companion.model.Workout

internal class WorkoutItemWithWatchStatus(
    private val items: List<Workout>,
    private val selectedWorkoutId: String?,
    private val watchUpdated: Map<String, Long>,
    private val onSelectWorkout: (Workout) -> Unit,
    private val onEdit: (Workout) -> Unit,
    private val pendingDelete: MutableState<Workout?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val workout = items[i]
        val selected = selectedWorkoutId == workout.id
        // watchStatus receives the whole map and picks the status for this workout.
        val status = watchStatus(workout, watchUpdated)
        val select = remember(onSelectWorkout, workout) { SelectWorkoutAction(onSelectWorkout, workout) }
        val edit = remember(onEdit, workout) { EditWorkoutAction(onEdit, workout) }
        // The delete action only stores the workout in pendingDelete and deletes nothing itself.
        val delete = remember(workout) { PendingDeleteAction(workout, pendingDelete) }
        WorkoutCard(workout, selected, status, select, edit, delete)
    }
}
