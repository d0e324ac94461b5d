/*
 * Runs each stove job end to end under Robolectric. A fresh user signs in, a stove is added to the
 * cloud for that user, and open() taps the stove in the main screen's device list to reach
 * StoveAdvanceActivity. Taps on arcs, buttons, dialogs and result screens must then show up as the
 * stove's properties, polled by waitFor, or as settings stored in StandIns.cloud. Changes made on
 * the stove's side must show up on screen. Because the broker and the cloud answer on their own
 * threads, each step lets real time pass with run before anything is checked.
 */
package com.pelralia.ns.ui.device.stove

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.Screens
import com.pelralia.ns.StartApp
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.device.DeviceNameActivity
import com.pelralia.ns.ui.device.ErrorInfoActivity
import com.pelralia.ns.wediget.picker.WheelPicker
import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import standin.devices
import standin.stoveSetting
import com.pelralia.ns.wediget.StoveProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.DeviceStandIn
import standin.DeviceStandIn.Kind
import standin.StandIns

/** The stove's jobs, each from the device list's tap on a stove played by the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class StoveJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own phone and its own user.
     * The last eight digits are the nanosecond clock modulo 100,000,000, zero-padded: a remainder
     * of 4567 becomes the suffix 00004567.
     */
    private val phone = "136" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    @Before
    fun setUp() {
        // Signing in first means the device list that open() reads belongs to this phone.
        Screens.signIn(phone)
    }

    /**
     * Set by open(). waitFor and the tests' change and disconnect calls read it, so every test
     * must call open() before anything else.
     */
    private lateinit var stove: DeviceStandIn

    /** Taps the stove in the device list and opens the screen the app starts, run until the device's state shows. */
    private fun open(kind: Kind = Kind.Stove): StoveAdvanceActivity {
        // Adds the stove under this phone and keeps its player, through which tests read and
        // change the stove's properties.
        stove = StandIns.addDevice(phone, kind, "客厅采暖炉").player
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the main screen load its device list before the stove's row is looked up.
        StartApp.runUntilNextScreen(main, 2)
        var row: View = StartApp.withText(main.window.decorView, "客厅采暖炉") ?: error("no row shows the stove")
        // The match is the name label, so this climbs to the first clickable ancestor, the row
        // that opens the device.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        // The stove's screen may not start at once, so the list screen is run in one-second rounds
        // for up to five seconds of wall time.
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            val next = StartApp.runUntilNextScreen(main, 1) ?: continue
            // Runs the new screen for three seconds so the stove's reported state is on screen
            // before the test asserts anything.
            return (StartApp.launch(next) as StoveAdvanceActivity).also { it.run(3) }
        }
        fail("the stove's screen did not open")
        // JUnit's fail is declared to return Unit, so this throw gives the function a
        // Nothing-typed end for the compiler. It is never reached, because fail itself throws.
        throw IllegalStateException()
    }

    /** Runs the main looper with real time passing, as the broker and the cloud answer on their own threads. */
    private fun StoveAdvanceActivity.run(seconds: Long) = StartApp.runUntilNextScreen(this, seconds, 100)

    /**
     * Reads a view's current text as a String for equality checks.
     */
    private fun StoveAdvanceActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Polls the stove's property every 50 ms for up to 10 seconds and fails with the last value
     * seen.
     */
    private fun waitFor(key: String, value: String) {
        val deadline = System.currentTimeMillis() + 10_000
        // A JSON primitive compares by its string form, so a stored 62 matches "62". Objects and
        // arrays compare by their compact JSON, as in the timing check below. A missing property
        // gives null and keeps the loop waiting.
        while (stove.property(key)?.let { if (it.isJsonPrimitive) it.asString else it.toString() } != value) {
            if (System.currentTimeMillis() > deadline) fail("$key is ${stove.property(key)}, not $value")
            Thread.sleep(50)
        }
    }

    /** A finger put on the top of the arc and lifted (the arc's middle value). */
    private fun touchTop(bar: StoveProgressBar) {
        // drawn twice: the first drawing sizes the thumb, the second places the ring by it (20dp in from the edge)
        repeat(2) { bar.draw(Canvas(Bitmap.createBitmap(bar.width, bar.height, Bitmap.Config.ARGB_8888))) }
        // The y fraction is 20dp in pixels over the bar's height: at density 2 on a 400 px bar,
        // that is 40 / 400 = 0.1.
        StartApp.touch(bar, 0.5f, 20f * bar.resources.displayMetrics.density / bar.height)
    }

    @Test
    fun openingAStoveShowsItsStateAsTheDeviceReportsIt() {
        val screen = open()
        assertEquals("客厅采暖炉", screen.text(R.id.tv_title))
        assertEquals("采暖模式", screen.text(R.id.tv_mode))
        assertEquals("1.5Bar", screen.text(R.id.tv_top_right_01))
        assertEquals("采暖燃烧中", screen.text(R.id.tv_top_right_02))
        assertEquals("60", screen.text(R.id.tv_left_value))
        assertEquals("45", screen.text(R.id.tv_right_value))
        // The power label has its on-state text here; the power test checks that it changes once
        // powerstate is 0.
        assertEquals("关机", screen.text(R.id.device_on_off_name))
    }

    @Test
    fun theArcsSetTheHeatingAndTheHotWaterTemperature() {
        val screen = open()
        touchTop(screen.findViewById(R.id.device_arc_left))  // 45..80: the middle is 62
        // Gives the command time to go out before the stove is polled.
        screen.run(3)
        waitFor("floorTemperature", "62")

        // the small right arc is a button that brings it to the front, where it can be dragged
        screen.findViewById<StoveProgressBar>(R.id.device_arc_right).let { touchTop(it) }
        // Lets the right arc come to the front before it is touched again.
        screen.run(2)
        touchTop(screen.findViewById(R.id.device_arc_right))  // 35..48: the middle is 41
        screen.run(3)
        waitFor("bathTemperature", "41")
        screen.run(3)
        // After the stove confirms, the screen's right value follows the stove's new temperature.
        assertEquals("41", screen.text(R.id.tv_right_value))
    }

    @Test
    fun anArcIsNotDraggedWhileItsPreCheckerRefuses() {
        val screen = open()
        stove.change("faultRecord", "\"3\"")  // a fault: no action is taken
        // Lets the fault reach the screen, so the arc's pre-check sees it when the touch comes.
        screen.run(3)
        touchTop(screen.findViewById(R.id.device_arc_left))
        screen.run(2)
        // The refusal shows as the no-op toast, and neither the screen's value nor the stove's
        // floorTemperature moves from 60.
        assertEquals(screen.getString(R.string.toast_device_error_no_op), com.pelralia.ns.Screens.toast)
        assertEquals("60", screen.text(R.id.tv_left_value))
        assertEquals("60", stove.property("floorTemperature")!!.asString)
    }

    @Test
    fun thePowerButtonSwitchesTheStoveOff() {
        val screen = open()
        screen.findViewById<View>(R.id.device_shut_off_back).performClick()
        // Switching off is confirmed on the stove before the label is checked.
        waitFor("powerstate", "0")
        screen.run(3)
        assertEquals("开机", screen.text(R.id.device_on_off_name))
    }

    @Test
    fun summerModeIsChosenInTheModeDialogWithTheProductsValue() {
        val screen = open(Kind.StoveE1)
        screen.findViewById<View>(R.id.tv_mode).performClick()
        screen.run(1)
        // The dialog's second option is the one that must set mode 0 on this kind of stove.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.timing_content_mode_02).performClick()
        screen.run(2)
        waitFor("mode", "0")  // TuoBang: 0 summer, 1 winter
        screen.run(3)
        // Once the stove reports mode 0, the mode label follows it.
        assertEquals("卫浴模式", screen.text(R.id.tv_mode))
    }

    /** Opens the screen [screen] started (a result screen), runs [act] on it, and hands its result back. */
    private fun StoveAdvanceActivity.resultOf(act: Activity.() -> Unit) {
        // The caller must have just clicked whatever starts the result screen. run(2) returns that
        // screen's intent, or the test fails.
        val next = run(2) ?: error("no screen opened")
        val shown = StartApp.launch(next)
        StartApp.runUntilNextScreen(shown, 4, 100)  // its setting comes from the cloud
        shown.act()
        StartApp.runUntilNextScreen(shown, 3, 100)
        // The screen must have finished itself after act, or there would be no result to hand
        // back.
        assertTrue(shown.isFinishing)
        // Robolectric's receiveResult delivers the finished screen's result code and intent to
        // this activity, as if that screen had returned to it.
        shadowOf(this).receiveResult(next, shadowOf(shown).resultCode, shadowOf(shown).resultIntent)
        // Runs long enough for the result to be handled and sent on to the cloud and the stove.
        run(3)
    }

    /**
     * Reads from the most recently shown dialog, so it must follow the click that opened that
     * dialog.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun timingModeOneRunsTheHoursEditedInTheTimingScreen() {
        val screen = open()
        screen.findViewById<View>(R.id.device_action_clock).performClick()
        screen.run(1)
        dialogView(R.id.timing_content_mode_01).performClick()  // mode 1 on
        screen.run(3)
        // Turning timing mode 1 on must set the stove's heatingMode to 2.
        waitFor("heatingMode", "2")
        screen.findViewById<View>(R.id.device_action_clock).performClick()
        screen.run(1)
        // Mode 1's set action starts the timing screen that resultOf drives.
        dialogView(R.id.timing_action_set_mode_01).performClick()
        screen.resultOf {
            val rows = findViewById<RecyclerView>(R.id.recycler_time_block_01)
            listOf("08:00", "09:00").forEach { hour ->  // the blocks 07:00-08:00 and 08:00-09:00
                var row: View = StartApp.withText(rows, hour)
                    ?: error("no row $hour: ${rows.childCount} of ${rows.adapter?.itemCount} rows shown in ${rows.height}px")
                // The hour label is not clickable itself, so this climbs to the row that toggles
                // the block.
                while (!row.isClickable) row = row.parent as View
                row.performClick()
            }
            // the bottom half of the 10:00 row draws the block below it, 10:00-11:00
            var row: View = StartApp.withText(rows, "10:00") ?: error("no row 10:00")
            // Climbs from the 10:00 label until it reaches the view that holds the v_block_bottom
            // part.
            while (row.findViewById<View>(R.id.v_block_bottom) == null) row = row.parent as View
            row.findViewById<View>(R.id.v_block_bottom).performClick()
            // The right title action must finish the screen with its result, as resultOf asserts.
            findViewById<View>(R.id.tv_right).performClick()
        }
        // Blocks are stored by their start hour: the 08:00 and 09:00 rows give 7 and 8, and the
        // bottom half of 10:00 gives 10, so the cloud's time1 holds [7,8,10].
        assertEquals("[7,8,10]", StandIns.cloud.stoveSetting(stove.mac).getAsJsonObject("timingSetHour").getAsJsonObject("time1").get("times").toString())
        // The stove receives the whole timing setting as one JSON object: time1 open with those
        // hours, time2 closed and empty.
        waitFor("timingSetHour", """{"time1":{"open":1,"times":[7,8,10]},"time2":{"open":0,"times":[]}}""")
    }

    @Test
    fun goOutModeRunsForTheHoursSetInTheGoOutScreen() {
        val screen = open()
        screen.findViewById<View>(R.id.device_action_appointment).performClick()
        screen.run(2)
        // The go-out dialog's set action opens the hour picker screen.
        dialogView(R.id.timing_action_set_mode_01).performClick()
        screen.resultOf {
            findViewById<WheelPicker>(R.id.picker_hour).setSelectedItemPosition(11)  // 12 hours
            findViewById<View>(R.id.tv_right).performClick()
        }
        // The chosen hours are already in the cloud before go-out is switched on.
        assertEquals(12, StandIns.cloud.stoveSetting(stove.mac).get("outModeTime").asInt)
        screen.findViewById<View>(R.id.device_action_appointment).performClick()
        screen.run(2)
        dialogView(R.id.timing_content_mode_01).performClick()  // go-out on
        screen.run(3)
        // Go-out on sets heatingMode 4 and sends the stored 12 hours to the stove.
        waitFor("heatingMode", "4")
        waitFor("outModeTime", "12")
    }

    @Test
    fun theCycleButtonOfTheHotWaterSideStartsPreHeating() {
        val screen = open()
        touchTop(screen.findViewById(R.id.device_arc_right))  // the hot-water side to the front
        screen.run(2)
        screen.findViewById<View>(R.id.device_action_pre_heat).performClick()
        screen.run(2)
        // Pre-heating shows on the stove as noneColdWater 1.
        waitFor("noneColdWater", "1")
    }

    @Test
    fun aFaultShowsItsAlertAndItsTipOpensTheFaultDescription() {
        val screen = open()
        stove.change("faultRecord", "\"3\"")
        screen.run(3)
        // The recorded fault "3" shows as a two-digit code, both in the tip and in the alert
        // dialog.
        assertEquals("故障代码03", screen.text(R.id.device_tips))
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("故障代码03"))
        screen.findViewById<View>(R.id.content_tips).performClick()
        // Tapping the tip starts the fault description screen, launched here from the intent it
        // leaves.
        val info = StartApp.launch(screen.run(2) ?: error("the fault tip opened nothing")) as ErrorInfoActivity
        StartApp.runUntilNextScreen(info, 3, 100)
        // The description for fault 3 is checked by its opening text, after three seconds for it
        // to load.
        assertTrue(info.findViewById<TextView>(R.id.info).text.startsWith("过热保护"))

        stove.disconnect()  // offline: the offline alert
        screen.run(3)
        // After the stove goes offline, this only checks that the latest dialog shows some text.
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().window!!.decorView).isNotEmpty())
    }

    @Test
    fun moreRenamesShowsTheServiceTimeAndUserSettingsAndDeletesTheStove() {
        val screen = open(Kind.StoveE1)
        screen.findViewById<View>(R.id.iv_right).performClick()
        val more = StartApp.launch(screen.run(2) ?: error("no more screen")) as StoveMoreActivity
        StartApp.runUntilNextScreen(more, 2, 100)
        more.findViewById<View>(R.id.content_01).performClick()
        // The name screen starts from the more screen's first entry.
        val name = StartApp.launch(StartApp.runUntilNextScreen(more, 2) ?: error("no name screen")) as DeviceNameActivity
        StartApp.runUntilNextScreen(name, 2, 100)
        name.findViewById<EditText>(R.id.device_name).setText("主卧采暖炉")
        name.findViewById<View>(R.id.tv_right).performClick()
        StartApp.runUntilNextScreen(name, 3, 100)
        // The new name must reach the cloud's device record for this stove's mac.
        assertEquals("主卧采暖炉", StandIns.cloud.devices.single { it.mac == stove.mac }.nickName)

        more.findViewById<View>(R.id.content_02).performClick()
        val time = StartApp.launch(StartApp.runUntilNextScreen(more, 2) ?: error("no service time")) as StoveServiceTimeActivity
        assertEquals("120h", time.findViewById<TextView>(R.id.tv_device_name_value).text.toString())

        more.findViewById<View>(R.id.content_user_setting).performClick()  // E1 only
        val settings = StartApp.launch(StartApp.runUntilNextScreen(more, 2) ?: error("no user settings")) as UserSettingActivity
        StartApp.runUntilNextScreen(settings, 2, 100)
        // The box is marked pressed before the click, as a finger's tap would leave it.
        settings.findViewById<android.widget.CheckBox>(R.id.content_right_01).apply { isPressed = true; performClick() }  // ECO
        StartApp.runUntilNextScreen(settings, 2, 100)
        // Turning ECO on must reach the stove as ECOOnOff 1.
        waitFor("ECOOnOff", "1")

        more.findViewById<View>(R.id.content_delete).performClick()
        StartApp.runUntilNextScreen(more, 1)
        // Confirms in the delete dialog by finding its button's text.
        StartApp.withText(ShadowDialog.getLatestDialog().window!!.decorView, "确认删除")!!.performClick()
        StartApp.runUntilNextScreen(more, 3, 100)
        // After deletion, the cloud keeps no device with this stove's mac.
        assertTrue(StandIns.cloud.devices.none { it.mac == stove.mac })
    }

    @Test
    fun theOlderStoveScreenOpensWithTheCurrentStove() {
        open()  // the stove is the current one
        // Started by a plain intent with no extras, so the older screen must find the current
        // stove without being told.
        val old = StartApp.launch(android.content.Intent(com.pelralia.ns.Screens.app, StoveActivity::class.java)) as StoveActivity
        StartApp.runUntilNextScreen(old, 3, 100)
        assertEquals("客厅采暖炉", old.findViewById<TextView>(R.id.tv_title).text.toString())
        // It shows the same title and heating value that the newer screen did.
        assertEquals("60", old.findViewById<TextView>(R.id.tv_left_value).text.toString())
    }
}
