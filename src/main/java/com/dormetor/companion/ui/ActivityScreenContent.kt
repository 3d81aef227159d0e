/*
 * Captures the swims screen's inputs in an object whose invoke call renders SwimsScreen. The whole
 * screen can therefore be built up front and drawn later from composable code, reusing the same
 * list and callbacks.
 */
package com.dormetor.companion.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dormetor.companion.model.SwimSummary

internal class ActivityScreenContent(
    private val modifier: Modifier,
    private val items: List<SwimSummary>,
    private val summary: SwimSummary,
    private val onCommit: (SwimSummary) -> Unit,
    private val onClose: () -> Unit,
    private val onEdit: (SwimSummary?) -> Unit,
    private val onSave: (SwimSummary) -> Unit,
    private val onDelete: (SwimSummary) -> Unit
) {
    /**
     * Two parameters are renamed on the way: items becomes summaries and onEdit becomes onOpen.
     */
    @Composable
    operator fun invoke() {
        // Forwards every captured value unchanged to SwimsScreen. Only onEdit accepts a null
        // SwimSummary.
        SwimsScreen(
            modifier = this.modifier,
            summaries = this.items,
            summary = this.summary,
            onCommit = this.onCommit,
            onClose = this.onClose,
            onOpen = this.onEdit,
            onSave = this.onSave,
            onDelete = this.onDelete
        )
    }
}
