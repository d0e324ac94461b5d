/*
 * Starts the App with the push library and checks three steps. MainActivity sets the push alias to
 * the user's phone, and a tapped notification opens the device panel named in its extras JSON.
 * After logout the alias is gone, push is stopped and a tap opens nothing.
 */
package com.pelralia.ns.logger

import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.pelralia.ns.StartApp
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.device.DevicePanelProduct02Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.CloudServer
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushTest {

    /**
     * A notification-opened broadcast whose extras carry the given JSON.
     */
    private fun tap(extras: String) = Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
        .putExtra(JPushInterface.EXTRA_EXTRA, extras)

    @Test
    fun mainSetsTheAliasATapOpensTheDeviceAndLogoutStopsPush() {
        val app = LoggerTest.startApp()
        val user = CloudServer.User("7", "13800000007").also { StandIns.cloud.users[it.phone] = it }
        UserHolder.sToken = StandIns.cloud.issueToken(user)
        UserHolder.sUserName = user.phone
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        LoggerTest.waitFor("the alias") { JPushInterface.alias == user.phone }
        // Drains the starts made while Main came up, so the next started activity is the one from
        // the tap.
        while (shadowOf(main).nextStartedActivity != null) Unit

        app.sendBroadcast(tap("""{"deviceId":"d-7","mac":"AA:BB:CC:00:00:07","code":"02","type":"01"}"""))
        val opened = StartApp.runUntilNextScreen(main, 1)!!
        assertEquals(DevicePanelProduct02Activity::class.java.name, opened.component?.className)
        val extras = opened.extras!!
        @Suppress("DEPRECATION")
        val device = extras.keySet().map { extras.get(it) }.filterIsInstance<Device>().single()
        assertEquals("d-7" to "AA:BB:CC:00:00:07", device.deviceId to device.mac)

        UserHolder.clear()
        assertNull(JPushInterface.alias)
        assertTrue(JPushInterface.isPushStopped(app))
        app.sendBroadcast(tap("""{"deviceId":"d-7","mac":"AA:BB:CC:00:00:07","code":"02","type":"01"}"""))
        assertNull(StartApp.runUntilNextScreen(main, 1))
    }
}
