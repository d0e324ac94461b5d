/*
 * Walks an electric heater appointment through its whole life, going by the device's player. It
 * opens the connected heater screen and enters the appointment list from the "预约" cell. It adds
 * one appointment with the wheel pickers and checks the player holds it in its time property. It
 * then deletes it by long press and confirmation. The list's add button is awaited before use and
 * is expected to hide while one appointment exists. Each step waits on visibility, finishing or
 * reported text rather than on fixed delays.
 */
package com.pelralia.ns.ui.device.elect

import android.view.View
import com.pelralia.ns.R
import com.pelralia.ns.StartApp
import com.pelralia.ns.ui.device.elect.DeviceScreens.text
import com.pelralia.ns.ui.device.elect.DeviceScreens.waitFor
import com.pelralia.ns.wediget.picker.WheelPicker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.DeviceStandIn.Kind

@RunWith(RobolectricTestRunner::class)
class ElectAppointmentTest {

    @Test
    fun addsOneAppointmentByMqttAndDeletesIt() {
        val (screen, device) = DeviceScreens.open(Kind.ElectHeater, "浴室电热水器")
        (StartApp.withText(screen.window.decorView, "预约")!!.parent.parent as View).performClick()
        val list = StartApp.launch(StartApp.runUntilNextScreen(screen, 1)!!)
        assertEquals(ElectAppointmentActivity::class.java, list.javaClass)
        waitFor(list) { list.findViewById<View>(R.id.iv_right).visibility == View.VISIBLE }

        list.findViewById<View>(R.id.iv_right).performClick()
        val setting = StartApp.launch(StartApp.runUntilNextScreen(list, 1)!!)
        setting.findViewById<WheelPicker>(R.id.picker_start_hour).setSelectedItemPosition(8)
        setting.findViewById<WheelPicker>(R.id.picker_end_hour).setSelectedItemPosition(9)
        setting.findViewById<WheelPicker>(R.id.picker_end_min).setSelectedItemPosition(30)
        StartApp.runUntilNextScreen(setting, 1, 100) // a tap within 500 ms of opening is dropped
        setting.findViewById<View>(R.id.tv_right).performClick()
        waitFor(setting) { setting.isFinishing }
        // Picker positions 8, 9 and 30 give 08:00 to 09:30; packed as hour shl 8 or minute that is
        // 8 × 256 = 2048 and 9 × 256 + 30 = 2334, with id 1 and open and repeat 1.
        assertEquals("""[{"id":1,"startTime":2048,"endTime":2334,"open":1,"repeat":1}]""", device.player.property("time").toString())
        // the list follows the device's report; at most one, so adding is hidden
        waitFor(list) { StartApp.withText(list.window.decorView, "08:00") != null }
        assertEquals(View.GONE, list.findViewById<View>(R.id.iv_right).visibility)

        // The long press opens a confirmation dialog, and its right button deletes; the wait below
        // needs both the player's empty list and the row's disappearance.
        list.findViewById<View>(R.id.content_appointment).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_right).performClick()
        waitFor(list) { device.player.property("time").toString() == "[]" && StartApp.withText(list.window.decorView, "08:00") == null }
    }
}
