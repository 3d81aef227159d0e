/*
 * Renders the "On this phone only" group header in a lazy list, showing how many workouts are in
 * needsSend and flipping the shared openPhone flag when tapped.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dormetor.companion.model.Workout

internal class NeedsSendItem(
    private val needsSend: List<Workout>,
    private val openPhone: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Remembered without keys, so one lambda is kept across recompositions and reads
        // openPhone.value at tap time.
        val toggle: () -> Unit = remember {
            {
                openPhone.value = !openPhone.value
            }
        }
        WorkoutGroup(
            "On this phone only",
            needsSend.size,
            "Tap to open \u00b7 not on the watch yet",
            openPhone.value,
            toggle,
        )
    }
}
