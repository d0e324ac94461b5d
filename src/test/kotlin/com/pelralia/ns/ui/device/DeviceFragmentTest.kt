/*
 * Checks the device list on the main screen: rows for the account's devices with their online
 * state and kind icons, pull to reload, a product notice that blocks opening, and which screen
 * each kind opens. Each test signs in a new account built from the clock and adds devices through
 * StandIns. It then opens MainActivity and lets it run for 2 s before reading any rows.
 */
package com.pelralia.ns.ui.device

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.Screens
import com.pelralia.ns.StartApp
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.device.elect.ElectHeatingActivity
import com.pelralia.ns.ui.device.splus.SPlusHeatingActivity
import com.pelralia.ns.ui.device.stove.StoveAdvanceActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.DeviceStandIn.Kind
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class DeviceFragmentTest {

    /**
     * "139" plus the clock value modulo 100,000,000, zero-padded to 8 digits, gives an 11-digit
     * number and a separate account for each test.
     */
    private val phone = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    @Before
    fun setUp() {
        Screens.signIn(phone)
    }

    private fun openDeviceTab(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { StartApp.runUntilNextScreen(it, 2) }

    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.rv_product)

    /** The list row that shows [name], scrolled into view. */
    private fun row(main: MainActivity, name: String): View {
        val list = list(main)
        // Rows exist as views only while on screen, so each position is scrolled to and the looper
        // idled 100 ms for that row to be bound before its text is searched.
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            var view = StartApp.withText(list, name) ?: continue
            // Climbs from the matching text view up to the item view, which is the list's direct
            // child.
            while (view.parent !is RecyclerView) view = view.parent as View
            return view
        }
        error("no row shows $name")
    }

    /** The screen the app opens next, given up to 5 s of real time (the stove's jump runs on a background thread). */
    private fun nextScreen(main: MainActivity): String? {
        val deadline = System.currentTimeMillis() + 5_000
        // Each round lets the app run for 1 s. The first next-screen intent ends the loop with its
        // class name, and null means no screen started within 5 s.
        while (System.currentTimeMillis() < deadline) StartApp.runUntilNextScreen(main, 1)?.let { return it.component?.className }
        return null
    }

    @Test
    fun listsMyDevicesWithKindAndOnlineStateAndPullReloads() {
        StandIns.addDevice(phone, Kind.Stove, "客厅采暖炉")
        // The heater is disconnected so that its row shows as offline.
        StandIns.addDevice(phone, Kind.ElectHeater, "浴室电热水器").player.disconnect()
        val main = openDeviceTab()

        val stove = row(main, "客厅采暖炉")
        assertEquals("在线", StartApp.texts(stove.findViewById(R.id.device_online)).single())
        assertEquals(R.drawable.icon_device_stove_minus_plus_e3,
            shadowOf(stove.findViewById<ImageView>(R.id.device_icon).drawable).createdFromResId)
        val elect = row(main, "浴室电热水器")
        assertEquals("离线", StartApp.texts(elect.findViewById(R.id.device_online)).single())
        assertEquals(R.drawable.elect_c7, shadowOf(elect.findViewById<ImageView>(R.id.device_icon).drawable).createdFromResId)
        assertNull(StartApp.withText(list(main), "阳台热水器"))

        StandIns.addDevice(phone, Kind.SPlusHeater, "阳台热水器")
        // A third device is added after the list has loaded, and it appears only after a pull
        // reloads the list.
        StartApp.pull(list(main))
        StartApp.runUntilNextScreen(main, 2)
        assertEquals(R.drawable.icon_device_s_plus,
            shadowOf(row(main, "阳台热水器").findViewById<ImageView>(R.id.device_icon).drawable).createdFromResId)
    }

    @Test
    fun aDeviceWhoseProductHasANoticeShowsItInsteadOfOpening() {
        StandIns.addDevice(phone, Kind.WaterHeater, "厨房热水器", notice = "该产品暂停服务")
        val main = openDeviceTab()
        row(main, "厨房热水器").performClick()

        // No screen opens; instead, the notice shows in a dialog.
        assertNull(nextScreen(main))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(StartApp.texts(dialog.window!!.decorView).contains("该产品暂停服务"))
    }

    @Test
    fun tappingADeviceOpensTheScreenForItsKind() {
        val screens = mapOf(
            Kind.Stove to StoveAdvanceActivity::class.java,
            Kind.WaterHeater to DevicePanelProduct02Activity::class.java,
            Kind.ElectHeater to ElectHeatingActivity::class.java,
            Kind.SPlusHeater to SPlusHeatingActivity::class.java,
        )
        // Each kind gets a distinct name built from the kind's name, so row() can find it.
        screens.keys.forEach { StandIns.addDevice(phone, it, "设备${it.name}") }
        val main = openDeviceTab()
        screens.forEach { (kind, screen) ->
            row(main, "设备${kind.name}").performClick()
            assertEquals(screen.name, nextScreen(main))
        }
    }
}
