/*
 * Opens the stove help page the way WebActivity.jumpForStove starts it, taps the page's picture
 * thumbnail and checks that a dialog viewer is showing. Native graphics mode gives the picture
 * real pixels, and the thumbnail needs them before it takes taps.
 */
package com.pelralia.ns.compose

import com.pelralia.ns.Screens
import com.pelralia.ns.Screens.run
import com.pelralia.ns.StartApp
import com.pelralia.ns.compose.ComposeNodes.nodes
import com.pelralia.ns.compose.ComposeNodes.tap
import com.pelralia.ns.compose.ComposeNodes.tappable
import com.pelralia.ns.ui.WebActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageComposeActivityTest {

    @Test
    fun stoveHelpPictureLoadsFromTheAssetsAndOpensInTheViewer() {
        ComposeNodes.resumeUiDispatcher()
        WebActivity.jumpForStove(Screens.app)
        // jumpForStove only records a started intent on the app's shadow, so the screen is built
        // here by launching that intent.
        val page = StartApp.launch(shadowOf(Screens.app).nextStartedActivity)
        page.run(2)
        // The thumbnail comes last, under the title bar; it takes taps once its picture has loaded
        page.nodes().last { it.tappable }.tap()
        page.run(1)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
