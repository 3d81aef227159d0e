/*
 * The start: launches MainActivity under Robolectric with the Garmin Connect stand-in holding one
 * connected watch with DormeTor installed, prints the texts on the screen and, where native
 * graphics loads (-Drobolectric.graphicsMode=NATIVE on x86), writes target/start.png.
 */
package com.dormetor.companion.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.dormetor.companion.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowView

@RunWith(RobolectricTestRunner::class)
class Start {
    private val garmin = GarminConnectStandIn(GarminConnectStandIn.Watch(3_801_001L, "Forerunner 265S"))
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(garmin).around(compose)

    @Test fun start() {
        compose.waitForIdle()
        println("== DormeTor Planner, started ==")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach { println(it.config[SemanticsProperties.Text].joinToString(" ")) }
        if (ShadowView.useRealGraphics()) {
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            compose.runOnUiThread { view.draw(Canvas(bitmap)) }
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screen written to target/start.png ==")
        }
    }
}
