/*
 * Adapts a per-summary content type function to take a list index, by looking up the summary
 * there.
 */
package com.dormetor.companion.ui

import com.dormetor.companion.model.SwimSummary

class SwimsItemsContentType(
    private val contentType: (SwimSummary) -> Any?,
    private val items: List<SwimSummary>
) :
    Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
