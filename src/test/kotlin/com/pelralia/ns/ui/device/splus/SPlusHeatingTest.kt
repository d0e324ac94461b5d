/*
 * Drives the heater's detail screen under Robolectric and checks that the screen shows what the
 * device reports, and that taps reach the device as property changes. DeviceScreens.open returns
 * both the screen and the device. State pushed through the device's player must appear on screen.
 * Each tap is followed by waitFor on the device's property before the next step.
 * runUntilNextScreen lets the previous command settle between steps.
 */
package com.pelralia.ns.ui.device.splus

import com.google.gson.JsonParser
import com.pelralia.ns.R
import com.pelralia.ns.StartApp
import com.pelralia.ns.ui.device.elect.DeviceScreens
import com.pelralia.ns.ui.device.elect.DeviceScreens.text
import com.pelralia.ns.ui.device.elect.DeviceScreens.touch
import com.pelralia.ns.ui.device.elect.DeviceScreens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DeviceStandIn.Kind

@RunWith(RobolectricTestRunner::class)
class SPlusHeatingTest {

    /**
     * Reads a property from the device's player as an Int. The safe call gives null when the
     * property is absent, so a waitFor condition stays false instead of throwing.
     */
    private fun intOf(device: standin.CloudDevice, key: String) = device.player.property(key)?.asInt

    @Test
    fun opensWithTheDetailAndTheStateOverMqtt() {
        // The device starts out reporting the name given here and a temperature of 42, which the
        // screen must show before anything is pushed.
        val (screen, device) = DeviceScreens.open(Kind.SPlusHeater, "阳台热水器")
        assertEquals("阳台热水器", text(screen, R.id.tv_title))
        assertEquals("42", text(screen, R.id.device_temp))
        device.player.set(JsonParser.parseString("""{"temperature":45}""").asJsonObject)
        // The pushed value arrives asynchronously, so this polls until the label changes instead
        // of asserting at once.
        waitFor(screen) { text(screen, R.id.device_temp) == "45" }
    }

    @Test
    fun powerTemperatureCycleAndConstantTemperatureGoToTheDevice() {
        val (screen, device) = DeviceScreens.open(Kind.SPlusHeater, "阳台热水器")
        screen.findViewById<android.view.View>(R.id.device_shut_off).performClick()
        // Switching off is confirmed on both sides: the device's switch drops to 0, and the power
        // button's label changes to its off-state text.
        waitFor(screen) { intOf(device, "switch") == 0 && text(screen, R.id.device_on_off_name) == "开机" }
        // Lets the previous command settle before the next click.
        StartApp.runUntilNextScreen(screen, 2, 100)
        screen.findViewById<android.view.View>(R.id.device_shut_off).performClick()
        waitFor(screen) { intOf(device, "switch") == 1 }
        StartApp.runUntilNextScreen(screen, 2, 100)

        // 35 - 1: 34 and 33 are skipped, so 32 goes out
        device.player.set(JsonParser.parseString("""{"temperature":35}""").asJsonObject)
        // The minus tap is made only once the screen shows the pushed 35, because the value that
        // goes out is derived from 35.
        waitFor(screen) { text(screen, R.id.device_temp) == "35" }
        touch(screen.findViewById(R.id.device_minus), 10f, 10f)
        waitFor(screen) { intOf(device, "temperature") == 32 }
        StartApp.runUntilNextScreen(screen, 2, 100)

        // The matched label's grandparent is the clickable tile. Tapping it must set the device's
        // repeat property to 1.
        StartApp.withText(screen.window.decorView, "循环")!!.let { (it.parent.parent as android.view.View).performClick() }
        waitFor(screen) { intOf(device, "repeat") == 1 }
        StartApp.runUntilNextScreen(screen, 2, 100)
        StartApp.withText(screen.window.decorView, "四季恒温")!!.let { (it.parent.parent as android.view.View).performClick() }
        // The second tile is found the same way and must set autoSwitch to 1.
        waitFor(screen) { intOf(device, "autoSwitch") == 1 }
    }
}
