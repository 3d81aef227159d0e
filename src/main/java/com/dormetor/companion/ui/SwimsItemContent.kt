/*
 * Draws the swim summary at a list position as an ActivityCard and passes the open callback
 * through.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dormetor.companion.model.SwimSummary

class SwimsItemContent(
    private val items: List<SwimSummary>,
    private val onOpen: (SwimSummary) -> Unit
) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val item = items[index]
        ActivityCard(item, onOpen)
    }
}
