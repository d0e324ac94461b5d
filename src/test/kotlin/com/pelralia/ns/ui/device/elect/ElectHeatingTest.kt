/*
 * Tests the electric heater's main screen against the device's player. Values set on the player
 * reach the screen, and the power button, plus button, mode cells and dial send properties that
 * the player then holds. After most actions the test waits on the player's property and then runs
 * the screen two more seconds before the next tap. The last test holds plus for a real second and
 * checks that the shown value and the sent value agree.
 */
package com.pelralia.ns.ui.device.elect

import android.graphics.Bitmap
import android.graphics.Canvas
import com.pelralia.ns.R
import com.pelralia.ns.StartApp
import com.pelralia.ns.ui.device.elect.DeviceScreens.text
import com.pelralia.ns.ui.device.elect.DeviceScreens.touch
import com.pelralia.ns.ui.device.elect.DeviceScreens.waitFor
import com.pelralia.ns.wediget.ArcProgressBar
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.DeviceStandIn.Kind

@RunWith(RobolectricTestRunner::class)
class ElectHeatingTest {

    /**
     * The player's value for key as an Int; the safe call makes it null when the player has no
     * such property.
     */
    private fun intOf(device: standin.CloudDevice, key: String) = device.player.property(key)?.asInt

    @Test
    fun opensWithTheDeviceStateOverMqtt() {
        val (screen, device) = DeviceScreens.open(Kind.ElectHeater, "浴室电热水器")
        assertEquals("浴室电热水器", text(screen, R.id.tv_title))
        device.player.set(JsonParser.parseString("""{"temperature":62}""").asJsonObject)
        // The screen follows the player's push, so 62 must appear in the temperature view without
        // any tap.
        waitFor(screen) { text(screen, R.id.device_temp) == "62" }

        device.player.set(JsonParser.parseString("""{"online":0}""").asJsonObject)
        // After online goes to 0 and the player disconnects, some dialog is expected to show; its
        // text is not checked.
        device.player.disconnect()
        waitFor(screen) { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun powerTemperatureAndModesGoToTheDevice() {
        val (screen, device) = DeviceScreens.open(Kind.ElectHeater, "浴室电热水器")

        screen.findViewById<android.view.View>(R.id.device_shut_off).performClick()
        // The power button toggles: the first tap sends switch 0 and the label turns to "开机", the
        // second sends 1 and the label turns back.
        waitFor(screen) { intOf(device, "switch") == 0 && text(screen, R.id.device_on_off_name) == "开机" }
        StartApp.runUntilNextScreen(screen, 2, 100)
        screen.findViewById<android.view.View>(R.id.device_shut_off).performClick()
        waitFor(screen) { intOf(device, "switch") == 1 && text(screen, R.id.device_on_off_name) == "关机" }
        StartApp.runUntilNextScreen(screen, 2, 100)

        // A 50 ms touch is shorter than the 500 ms that starts a hold, so it counts as a single
        // step.
        touch(screen.findViewById(R.id.device_plus), 10f, 10f)
        waitFor(screen) { intOf(device, "temperature") == 51 }
        StartApp.runUntilNextScreen(screen, 2, 100)

        // Mode cells take the click two parents above their label; energy saving is sent as
        // workMode 2.
        StartApp.withText(screen.window.decorView, "节能")!!.let { (it.parent.parent as android.view.View).performClick() }
        waitFor(screen) { intOf(device, "workMode") == 2 }
        StartApp.runUntilNextScreen(screen, 2, 100)
        // energy saving blocks the temperature
        touch(screen.findViewById(R.id.device_plus), 10f, 10f)
        // With energy saving on, plus only shows a toast.
        assertEquals("节能模式已开启，暂不可设置", ShadowToast.getTextOfLatestToast())
        StartApp.runUntilNextScreen(screen, 2, 100)
        // After two more seconds the player still holds 51, so the blocked tap sent nothing.
        assertEquals(51, intOf(device, "temperature"))

        StartApp.withText(screen.window.decorView, "节能")!!.let { (it.parent.parent as android.view.View).performClick() }
        waitFor(screen) { intOf(device, "workMode") == 0 }
        StartApp.runUntilNextScreen(screen, 2, 100)
        // The same cell clicked again took workMode back to 0 above; this cell then sends power 1.
        StartApp.withText(screen.window.decorView, "单胆")!!.let { (it.parent.parent as android.view.View).performClick() }
        // Besides power 1, the screen must then show the other label, "双胆".
        waitFor(screen) { intOf(device, "power") == 1 && StartApp.withText(screen.window.decorView, "双胆") != null }
    }

    @Test
    fun draggingTheDialSetsTheTemperature() {
        val (screen, device) = DeviceScreens.open(Kind.ElectHeater, "浴室电热水器")
        val arc = screen.findViewById<ArcProgressBar>(R.id.device_arc)
        // The bar is drawn once into an offscreen bitmap before it is touched.
        arc.draw(Canvas(Bitmap.createBitmap(arc.width, arc.height, Bitmap.Config.ARGB_8888)))
        // the top of the 270° dial is half way: 30 + 45 / 2
        touch(arc, arc.width / 2f, arc.width * 0.12f)
        // With 45 / 2 rounded down to 22, the top of the dial is 30 + 22 = 52, shown at once
        // before the device confirms.
        assertEquals("52", text(screen, R.id.device_temp))
        waitFor(screen) { intOf(device, "temperature") == 52 }
    }

    @Test
    fun holdingPlusStepsEvery100msAndSendsOnRelease() {
        val (screen, device) = DeviceScreens.open(Kind.ElectHeater, "浴室电热水器")
        // held 1 s: the hold starts at 500 ms, then one step every 100 ms; the release adds one and sends
        touch(screen.findViewById(R.id.device_plus), 10f, 10f, holdMs = 1050)
        val shown = text(screen, R.id.device_temp).toInt()
        // The steps follow time, so the check allows one step either side of the count worked out
        // in the comment above.
        assertTrue("$shown", shown in 55..57)
        // The device must end up with exactly the shown value, so the value sent on release is the
        // final one.
        waitFor(screen) { intOf(device, "temperature") == shown }
    }
}
