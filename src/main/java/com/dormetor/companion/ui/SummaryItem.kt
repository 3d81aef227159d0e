/*
 * Lazy-list item content that renders the summary at index i as a SummaryCard; i must be within
 * the bounds of items.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dormetor.companion.model.SwimSummary

internal class SummaryItem(
    private val items: List<SwimSummary>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val summary = items[i]
        SummaryCard(summary)
    }
}
