/*
 * Renders the Intervals number field for one lazy-list row. The text is read and written through
 * activityEditorIntervals and setActivityEditorIntervals on a state the caller owns.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class IntervalsFieldItem(
    private val intervalsState: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Unlike the Notes and Stroke fields, the new text is stored just as NumberField passes
        // it, with no length cap.
        com.dormetor.companion.ui.NumberField(
            label = "Intervals",
            value = com.dormetor.companion.ui.activityEditorIntervals(
                this.intervalsState
            ),
            onValueChange = {
                com.dormetor.companion.ui.setActivityEditorIntervals(
                    this.intervalsState,
                    it
                )
            }
        )
    }
}
