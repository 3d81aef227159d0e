package com.dormetor.companion

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.dormetor.companion.stubs.GarminConnectStandIn
import org.junit.Rule
import org.junit.rules.RuleChain

/** MainActivity started against the Garmin Connect stand-in, with the steps a person takes. */
abstract class StartedApp(vararg watches: GarminConnectStandIn.Watch, installed: Boolean = true, versionCode: Int = 20_000) {
    val garmin = GarminConnectStandIn(*watches, installed = installed, versionCode = versionCode)
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(garmin).around(compose)

    /** Scrolls the screen's list to the node and returns it. */
    fun show(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(matcher)
        return compose.onNode(matcher).performScrollTo()
    }

    fun show(text: String, substring: Boolean = false) = show(hasText(text, substring))

    fun tap(text: String) {
        show(text).performClick()
        compose.waitForIdle()
    }

    fun tab(label: String) = compose.onNode(hasText(label)).performClick()
}
