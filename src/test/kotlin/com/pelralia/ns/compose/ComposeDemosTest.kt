/*
 * Smoke-tests Compose demo screens and gesture handler pieces by setting each as the content of
 * one Robolectric ComponentActivity and calling Screens' run(1) on it. The tests pass as long as
 * composing and running go through without throwing. Since every compose call sets new content on
 * the same activity, eachDemoComposes swaps the demos in one after another.
 */
package com.pelralia.ns.compose

import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import com.pelralia.ns.Screens.run
import com.pelralia.ns.compose.ComposeNodes.composeRoot
import com.pelralia.ns.compose.ComposeNodes.nodes
import com.pelralia.ns.compose.component.ComposeGestureDemo00002DoubleTap
import com.pelralia.ns.compose.component.ComposeGestureDemo00002LongPress
import com.pelralia.ns.compose.component.ComposeGestureDemo00002Press
import com.pelralia.ns.compose.component.ComposeGestureDemo00002Tap
import com.pelralia.ns.compose.component.ComposeGestureDemo00004ScaleJob
import com.pelralia.ns.compose.component.ComposeGestureDemo00005Drag
import com.pelralia.ns.compose.component.ComposeGestureDemo00008Transform
import com.pelralia.ns.compose.component.composeGestureDemo00011FirstLayer
import com.pelralia.ns.compose.component.composeGestureDemo00011SecondLayer
import com.pelralia.ns.compose.component.thirdLayerAwaitPointer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposeDemosTest {

    /**
     * setup() takes the activity through create, start and resume, so setContent has a live window
     * to attach to.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private fun compose(content: @Composable () -> Unit) {
        // Each call replaces whatever content the activity showed before.
        activity.setContent(content = content)
        activity.run(1)
    }

    @Test
    fun eachDemoComposes() {
        // Each demo is composed in turn, so a failure in one fails the test and the demos after it
        // never run.
        listOf<@Composable () -> Unit>(
            { PagePreview() }, { TextAligns() }, { ListAnimation() }, { MainScreen() }, { DragGestureDemo() },
            { NestedBoxDemo() }, { StableTest() }, { AnimateAsStateDemo() }, { AnimateAsStateDemo2() },
            { UpdateTransitionDemo() }, { LongRunningSideEffectWrongExample() },
        ).forEach { compose(it) }
    }

    @Test
    fun gestureDemoPiecesCompose() {
        // These plain state holders only receive writes from the handlers. No touch events are
        // sent, so they just need to exist.
        val info = mutableStateOf("")
        val scale = mutableStateOf(1f)
        val offset = mutableStateOf(Offset.Zero)
        compose {
            // ComposeGestureDemo00004ScaleJob(scale) returns a function over a CoroutineScope,
            // invoked here with the effect's scope. Keyed on Unit, the effect starts once, when
            // the composition does.
            LaunchedEffect(Unit) { ComposeGestureDemo00004ScaleJob(scale)(this) }
            // Four pointerInput modifiers are stacked on one Box, so each handler factory is built
            // in a real pointer input scope. The first block runs the three layer functions in
            // order inside a single awaitPointerEventScope.
            Box(Modifier.fillMaxSize()
                .pointerInput(Unit) { awaitPointerEventScope { composeGestureDemo00011FirstLayer(); composeGestureDemo00011SecondLayer(); thirdLayerAwaitPointer() } }
                .pointerInput(Unit) { detectTransformGestures(onGesture = ComposeGestureDemo00008Transform(scale, mutableStateOf(0f), offset)) }
                .pointerInput(Unit) { detectDragGestures(onDrag = ComposeGestureDemo00005Drag(mutableStateOf(0f), mutableStateOf(0f))) }
                .pointerInput(Unit) {
                    // All four tap callbacks share the one info state.
                    detectTapGestures(
                        onDoubleTap = ComposeGestureDemo00002DoubleTap(info), onLongPress = ComposeGestureDemo00002LongPress(info),
                        onPress = ComposeGestureDemo00002Press(info), onTap = ComposeGestureDemo00002Tap(info),
                    )
                })
        }
        // composed and laid out without failing
        assertTrue(activity.nodes().isNotEmpty() || activity.composeRoot().view.isAttachedToWindow)
        // The assertion above passes if the semantics tree has nodes or the Compose root view is
        // attached. This further run(1) keeps the composition running inside the test after that
        // check.
        activity.run(1)
    }
}
