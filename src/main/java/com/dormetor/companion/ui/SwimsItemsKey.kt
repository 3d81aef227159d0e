/*
 * Adapts a per-summary key function to take a list index instead.
 */
package com.dormetor.companion.ui

import com.dormetor.companion.model.SwimSummary

class SwimsItemsKey(
    private val key: (SwimSummary) -> Any,
    private val items: List<SwimSummary>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
