/*
 * Shows the heading of the swim editor, choosing its wording from the pending flag of the summary
 * captured at construction.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dormetor.companion.model.SwimSummary

internal class SectionTitleItem(
    private val initial: SwimSummary
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Because initial is fixed, a pending swim keeps this correction heading until a new item
        // is built from an updated summary.
        SectionTitle(
            title = if (initial.pending) "Correct, then Garmin Connect" else "This swim",
            subtitle = if (initial.pending) "This is the real activity. After you save, the watch writes it to Garmin Connect." else "Already saved to Garmin Connect."
        )
    }
}
