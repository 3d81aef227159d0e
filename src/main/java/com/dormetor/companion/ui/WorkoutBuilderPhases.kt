/*
 * Shows the warm-up part of a workout as an editable block, and every add, edit or removal is
 * written back into the shared steps list.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dormetor.companion.model.Phase
import com.dormetor.companion.model.WorkoutStep

@Composable
internal fun LazyItemScope.WorkoutBuilderPhases(steps: SnapshotStateList<WorkoutStep>) {
    // Recomputed each time this composable runs, so the block follows the current contents of the
    // list.
    val warm = steps.filter { it.phase == Phase.WARM_UP }

    PhaseBlock(
        "Warm-up",
        "Easy swimming to start",
        warm,
        onAdd = { steps.add(WorkoutStep(phase = Phase.WARM_UP, repetitions = 1, distanceMeters = 200, restSeconds = 20)) },
        onChange = { updated ->
            val idx = steps.indexOfFirst { it.id == updated.id }
            if (idx >= 0) steps[idx] = updated
        },
        onRemove = { id ->
            // The workout always keeps at least one step
            if (steps.size > 1) steps.removeAll { it.id == id }
        },
    )
}
