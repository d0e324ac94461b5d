/*
 * Checks how the electric heater screen handles a fault set on the device's player. The tip row
 * appears with the code and a dialog offers the hotline. The dialog's button requests CALL_PHONE
 * before starting a call, so the test grants the permission and feeds the result back by hand.
 * Tapping the tip row then starts the error description screen, carrying the code as an extra.
 */
package com.pelralia.ns.ui.device.elect

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.google.gson.JsonParser
import com.pelralia.ns.R
import com.pelralia.ns.StartApp
import com.pelralia.ns.ui.device.ErrorInfoActivity
import com.pelralia.ns.ui.device.elect.DeviceScreens.text
import com.pelralia.ns.ui.device.elect.DeviceScreens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.DeviceStandIn.Kind

@RunWith(RobolectricTestRunner::class)
class ElectFaultTest {

    @Test
    fun aFaultShowsItsTipAndDialogWhoseButtonCallsTheHotline() {
        val (screen, device) = DeviceScreens.open(Kind.ElectHeater, "浴室电热水器")
        // Setting error to 1 on the player is what drives the tip text, the dialog and the code
        // passed on below.
        device.player.set(JsonParser.parseString("""{"error":1}""").asJsonObject)
        waitFor(screen) { screen.findViewById<View>(R.id.content_tips).visibility == View.VISIBLE }
        assertEquals("故障代码1", text(screen, R.id.device_tips))

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_right).performClick()
        // The button only asks for the permission; the call intent appears once
        // onRequestPermissionsResult is called with a granted result.
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf("android.permission.CALL_PHONE"), request.requestedPermissions.toList())
        shadowOf(screen.application).grantPermissions("android.permission.CALL_PHONE")
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The dialed number keeps its dashes here, exactly as the intent's data string carries it.
        assertEquals("tel:400-000-0000", call.dataString)

        screen.findViewById<View>(R.id.content_tips).performClick()
        // Only the started intent is checked; the description screen is not built, so its class
        // name and the _code extra are read from the intent.
        val info = StartApp.runUntilNextScreen(screen, 1)!!
        assertEquals(ErrorInfoActivity::class.java.name, info.component!!.className)
        assertEquals(1, info.getIntExtra("_code", 0))
    }
}
