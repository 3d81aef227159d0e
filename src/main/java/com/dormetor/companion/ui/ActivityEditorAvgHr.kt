/*
 * Shows an editable average heart rate field as one lazy list item, backed by the caller's string
 * state.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ActivityEditorAvgHr(private val avgHrState: MutableState<String>) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading the state during composition makes this item recompose whenever the text
        // changes.
        val value = avgHrState.value
        NumberField(
            label = "Average HR (bpm)",
            value = value,
            onValueChange = { newValue: String -> avgHrState.value = newValue }
        )
    }
}
