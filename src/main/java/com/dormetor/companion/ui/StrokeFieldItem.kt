/*
 * Renders the Stroke text field for one lazy-list row, with the text kept in a caller-owned state.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StrokeFieldItem(
    private val strokeState: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Each edit is cut to its first 16 characters, so typing a 20-character name stores 16 of
        // them, and an empty string is stored as is.
        com.dormetor.companion.ui.Field(
            label = "Stroke",
            value = com.dormetor.companion.ui.activityEditorStroke(
                this.strokeState
            ),
            onValueChange = {
                com.dormetor.companion.ui.setActivityEditorStroke(
                    this.strokeState,
                    it.take(16)
                )
            }
        )
    }
}
