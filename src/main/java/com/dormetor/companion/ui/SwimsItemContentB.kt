package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.dormetor.companion.model.SwimSummary

class SwimsItemContentB(
    private val items: List<SwimSummary>,
    private val onOpen: (SwimSummary) -> Unit
) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Mark which of scope and index changed so the item can be skipped
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // When changed leaves bits 0x30 unset, index is compared with its stored value: 32 marks
        // it changed, 16 unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // 0x93 masks bits 0x01, 0x02, 0x10 and 0x80; 146 needs all but 0x01, meaning scope and
        // index unchanged and no forced recomposition.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
                // The index must lie within items, or this lookup throws.
                val item = items[index]
                composer.startReplaceGroup(-766763431)
                ActivityCard(item, onOpen, composer, 0)
                composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
