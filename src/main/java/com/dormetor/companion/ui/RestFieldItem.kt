package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RestFieldItem(
    private val restState: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reads and writes share restState. The text NumberField passes back is stored without
        // trimming or a length cap.
        com.dormetor.companion.ui.NumberField(
            label = "Rest (sec)",
            value = com.dormetor.companion.ui.activityEditorRest(
                this.restState
            ),
            onValueChange = {
                com.dormetor.companion.ui.setActivityEditorRest(
                    this.restState,
                    it
                )
            }
        )
    }
}
