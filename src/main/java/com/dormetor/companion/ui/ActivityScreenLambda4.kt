package com.dormetor.companion.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dormetor.companion.model.SwimSummary

/**
 * Holds the same eight captured values as ActivityScreenLambda2 and draws the same screen from
 * them.
 */
internal class ActivityScreenLambda4(
    private val modifier: Modifier,
    private val items: List<SwimSummary>,
    private val summary: SwimSummary,
    private val onAction: (SwimSummary) -> Unit,
    private val onCancel: () -> Unit,
    private val onEdit: (SwimSummary?) -> Unit,
    private val onSave: (SwimSummary) -> Unit,
    private val onDelete: (SwimSummary) -> Unit
) {
    @Composable
    public operator fun invoke() {
        // Forwards every captured value unchanged under its own name. Only onEdit accepts a null
        // SwimSummary.
        com.dormetor.companion.ui.activityScreenContent(
            modifier = this.modifier, 
            items = this.items, 
            summary = this.summary, 
            onAction = this.onAction, 
            onCancel = this.onCancel, 
            onEdit = this.onEdit, 
            onSave = this.onSave, 
            onDelete = this.onDelete
        );
    }
}
