/*
 * Tests the More screen that the heater screens open, for two kinds of device held by the device
 * player. The more() helper opens a connected device screen, taps its right button and returns the
 * started StoveMoreActivity with the device. next() taps a row and launches whatever screen that
 * row starts, failing if none starts. One test renames an electric heater, opens its info and
 * deletes it, checking StandIns.cloud after each step. The other checks the S-Plus kind's visible
 * rows, its firmware page and its help page.
 */
package com.pelralia.ns.ui.device.elect

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.pelralia.ns.R
import com.pelralia.ns.StartApp
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.WebActivity
import com.pelralia.ns.ui.device.DeviceInfoActivity
import com.pelralia.ns.ui.device.DeviceNameActivity
import com.pelralia.ns.ui.device.elect.DeviceScreens.text
import com.pelralia.ns.ui.device.elect.DeviceScreens.waitFor
import com.pelralia.ns.ui.device.stove.StoveMoreActivity
import com.pelralia.ns.ui.device.stove.StoveOTAActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.DeviceStandIn.Kind
import standin.StandIns
import standin.devices

@RunWith(RobolectricTestRunner::class)
class ElectMoreTest {

    /** The heater's screen, connected, and the More screen its More button opens. */
    private fun more(kind: Kind, name: String): Pair<StoveMoreActivity, standin.CloudDevice> {
        val (screen, device) = DeviceScreens.open(kind, name)
        screen.findViewById<View>(R.id.iv_right).performClick()
        // runUntilNextScreen gives null when nothing starts; error() turns that into a failure
        // with a message, and the cast fails if another screen starts.
        val more = StartApp.launch(StartApp.runUntilNextScreen(screen, 2) ?: error("no more screen")) as StoveMoreActivity
        // The More screen is run two more seconds so its rows are filled before they are read.
        StartApp.runUntilNextScreen(more, 2, 100)
        return more to device
    }

    private fun next(from: Activity, row: Int): Activity {
        from.findViewById<View>(row).performClick()
        return StartApp.launch(StartApp.runUntilNextScreen(from, 2) ?: error("no screen for row $row"))
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    private fun shown(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun theElectricMoreRenamesShowsTheInfoAndDeletesTheHeater() {
        val (more, device) = more(Kind.ElectHeater, "浴室电热水器")
        // For this kind only the content_02_01 info row shows, while content_02 and the user
        // setting row stay hidden.
        assertTrue(shown(more, R.id.content_02_01) && !shown(more, R.id.content_02) && !shown(more, R.id.content_user_setting))
        assertEquals("浴室电热水器", text(more, R.id.tv_device_name_value))

        val name = next(more, R.id.content_01) as DeviceNameActivity
        StartApp.runUntilNextScreen(name, 2, 100)
        assertEquals("浴室电热水器", name.findViewById<EditText>(R.id.device_name).text.toString())
        name.findViewById<EditText>(R.id.device_name).setText("主卫电热水器")
        name.findViewById<View>(R.id.tv_right).performClick()
        // Three seconds lets the rename reach the cloud before its record for this mac is read
        // directly.
        StartApp.runUntilNextScreen(name, 3, 100)
        assertEquals("主卫电热水器", StandIns.cloud.devices.single { it.mac == device.mac }.nickName)
        // The More screen, still open underneath, must pick up the new name without being
        // reopened.
        waitFor(more) { text(more, R.id.tv_device_name_value) == "主卫电热水器" }

        val info = next(more, R.id.content_02_01) as DeviceInfoActivity
        assertEquals(device.kind.productName, text(info, R.id.tv_device_product_name_value))
        assertEquals(device.mac, text(info, R.id.tv_device_mac_value))

        more.findViewById<View>(R.id.content_delete).performClick()
        StartApp.runUntilNextScreen(more, 1)
        // The confirmation is found by its text inside the latest dialog's window and clicked
        // there.
        StartApp.withText(ShadowDialog.getLatestDialog().window!!.decorView, "确认删除")!!.performClick()
        // Deleting ends on MainActivity, and the cloud then lists no device with this mac.
        val main = StartApp.runUntilNextScreen(more, 3, 100)
        assertEquals(MainActivity::class.java.name, main?.component?.className)
        assertTrue(StandIns.cloud.devices.none { it.mac == device.mac })
    }

    @Test
    fun theSPlusMoreShowsItsRowsTheNewFirmwareAndHelp() {
        val (more, _) = more(Kind.SPlusHeater, "阳台热水器")
        assertTrue(shown(more, R.id.content_02_01) && !shown(more, R.id.content_02) && !shown(more, R.id.content_user_setting))
        // This kind's firmware row reports a newer version, and the OTA page must show both the
        // latest and the current version text.
        waitFor(more) { text(more, R.id.tv_right_0103) == "发现新版本" }
        val page = next(more, R.id.content_0103) as StoveOTAActivity
        waitFor(page) { StartApp.texts(page.window.decorView).containsAll(listOf("最新版本：1.1.0", "当前版本：1.0.0")) }
        // The help row opens a WebActivity; only its type is checked.
        assertTrue(next(more, R.id.content_0201) is WebActivity)
    }
}
