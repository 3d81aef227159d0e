/*
 * Callback that marks one workout as awaiting deletion by storing it in the shared pendingDelete
 * state.
 */
package com.dormetor.companion.ui

import androidx.compose.runtime.MutableState
import com.dormetor.companion.model.Workout

internal class PendingDeleteAction(
    private val workout: Workout,
    private val pendingDelete: MutableState<Workout?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = workout
    }
}
