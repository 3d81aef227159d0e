package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PoolFieldItem(
    private val poolState: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reads and writes share poolState. The text NumberField passes back is stored without
        // trimming or a length cap.
        com.dormetor.companion.ui.NumberField(
            label = "Pool (m)",
            value = com.dormetor.companion.ui.activityEditorPool(
                this.poolState
            ),
            onValueChange = {
                com.dormetor.companion.ui.setActivityEditorPool(
                    this.poolState,
                    it
                )
            }
        )
    }
}
