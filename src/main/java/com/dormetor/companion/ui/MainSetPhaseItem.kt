/*
 * Renders the main-set part of a workout editor, feeding PhaseBlock the main-set steps filtered
 * from a shared list and callbacks that change that list directly.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dormetor.companion.model.Phase
import com.dormetor.companion.model.WorkoutStep

internal class MainSetPhaseItem(
    private val steps: SnapshotStateList<WorkoutStep>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Recomputed on each composition in list order; new steps (4 × 100 m with 20 s rest) are
        // appended, so they appear last.
        val mainSpecs = steps.filter { it.phase == Phase.MAIN_SET }

        PhaseBlock(
            title = "Main set",
            hint = "The hard work",
            steps = mainSpecs,
            onAdd = remember(steps) {
                { steps += WorkoutStep(
                    phase = Phase.MAIN_SET,
                    repetitions = 4,
                    distanceMeters = 100,
                    restSeconds = 20
                ) }
            },
            onChange = remember(steps) {
                { updated ->
                    val idx = steps.indexOfFirst { it.id == updated.id }
                    if (idx >= 0) steps[idx] = updated
                }
            },
            onRemove = remember(steps) {
                { id ->
                    if (steps.size > 1) {
                        // Removal is refused only when one step remains in the whole workout,
                        // whatever its phase; an id not present removes nothing.
                        steps.removeAll { it.id == id }
                    }
                }
            }
        )
    }
}
