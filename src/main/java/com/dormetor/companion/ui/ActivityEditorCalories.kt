package com.dormetor.companion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ActivityEditorCalories(private val caloriesDelegate: MutableState<String>) :
    Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
          // Skip only when bit 0x01 is clear, bit 0x10 is set and the composer allows skipping;
          // otherwise the field is rebuilt in full.
          if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
          } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    309785310,
                    changed,
                    -1,
                    "com.dormetor.companion.ui.ActivityEditor.<anonymous>.<anonymous>.<anonymous> (ActivityScreen.kt:155)"
                )
            }
            // Reading the state here subscribes this item, so each edit recomposes it with the new
            // text.
            val value = caloriesDelegate.value
            // Reuse the remembered setter unless the state holder changed
            composer.startReplaceGroup(-1108270482)
            val stateChanged = composer.changed(caloriesDelegate)
            var onValueChange = composer.rememberedValue()
            // Composer.Empty means no setter is stored yet, so the first composition always
            // creates one.
            if (stateChanged || onValueChange === Composer.Empty) {
                onValueChange = { newValue: String -> caloriesDelegate.value = newValue }
                composer.updateRememberedValue(onValueChange)
            }
            composer.endReplaceGroup()
            NumberField(
                label = "Calories",
                value = value,
                onValueChange = onValueChange as (String) -> Unit,
                composer,
                6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
