/*
 * Returns a swim summary's id, as a reusable function object.
 */
package com.dormetor.companion.ui

import com.dormetor.companion.model.SwimSummary

internal object SwimIdProperty : Function1<SwimSummary, String> {
    override fun invoke(summary: SwimSummary): String = summary.id
}
