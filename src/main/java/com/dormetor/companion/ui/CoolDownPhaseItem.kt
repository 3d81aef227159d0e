/*
 * Renders the cool-down part of a workout editor: PhaseBlock gets the cool-down entries of a
 * shared step list plus callbacks that edit that full list in place, so every holder of the same
 * list sees each change on recomposition.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dormetor.companion.model.Phase
import com.dormetor.companion.model.WorkoutStep

internal class CoolDownPhaseItem(
    private val steps: SnapshotStateList<WorkoutStep>
) {
    @Composable
    fun LazyItemScope.Content() {
        val cooldownSpecs = steps.filter { it.phase == Phase.COOL_DOWN }

        PhaseBlock(
            title = "Cooldown",
            hint = "Easy swimming to finish",
            steps = cooldownSpecs,
            onAdd = remember(steps) {
                { steps += WorkoutStep(
                    phase = Phase.COOL_DOWN,
                    repetitions = 1,
                    distanceMeters = 200,
                    restSeconds = 0
                ) }
            },
            onChange = remember(steps) {
                { updated ->
                    val idx = steps.indexOfFirst { it.id == updated.id }
                    // An unknown id gives index -1, and the edit is dropped.
                    if (idx >= 0) steps[idx] = updated
                }
            },
            onRemove = remember(steps) {
                { id ->
                    if (steps.size > 1) {
                        // The size check counts steps of all phases, so the last cool-down step
                        // can still be removed while other phases have steps.
                        steps.removeAll { it.id == id }
                    }
                }
            }
        )
    }
}
