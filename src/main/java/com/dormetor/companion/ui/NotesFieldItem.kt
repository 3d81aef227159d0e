/*
 * Renders the Notes text field for one lazy-list row, backed by a string state owned by the
 * caller.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NotesFieldItem(
    private val notesState: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // take(160) keeps at most the first 160 characters of each edit, so pasting 200 characters
        // stores only 160, while shorter text passes unchanged.
        com.dormetor.companion.ui.Field(
            label = "Notes",
            value = com.dormetor.companion.ui.activityEditorNotes(
                this.notesState
            ),
            onValueChange = {
                com.dormetor.companion.ui.setActivityEditorNotes(
                    this.notesState,
                    it.take(160)
                )
            }
        )
    }
}
