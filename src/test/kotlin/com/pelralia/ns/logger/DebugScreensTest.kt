/*
 * Opens DebugActivity and checks its button label. It then runs TestActivity through its whole
 * lifecycle and compares the event-to-state lines logged under the x_LifecyclePlayer tag.
 */
package com.pelralia.ns.logger

import android.widget.Button
import com.pelralia.ns.R
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.ui.device.DebugActivity
import com.pelralia.ns.util.debug.TestActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DebugScreensTest {

    @Test
    fun debugAndTestScreensOpenAndTheTestScreenPlaysItsLifecycle() {
        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        assertEquals("走你", debug.findViewById<Button>(R.id.debug_btn_zou_ni).text.toString())

        // DEBUG is switched on for the TestActivity run. The finally block restores it because
        // this static flag outlives the test in the same JVM.
        LogUtil.DEBUG = true
        try {
            Robolectric.buildActivity(TestActivity::class.java).setup().pause().stop().destroy()
        } finally {
            LogUtil.DEBUG = false
        }
        // One line per lifecycle event; for example, ON_PAUSE leaves the screen STARTED.
        assertEquals(
            listOf("ON_CREATE -> CREATED", "ON_START -> STARTED", "ON_RESUME -> RESUMED", "ON_PAUSE -> STARTED", "ON_STOP -> CREATED",
                "ON_DESTROY -> DESTROYED"),
            ShadowLog.getLogsForTag("x_LifecyclePlayer").map { it.msg.removePrefix("TestActivity ") }
        )
    }
}
