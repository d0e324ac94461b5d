/*
 * Exercises the gas water heater panel and the screens it opens: appointments, circulation and
 * More, plus the older panel of the second platform. Every screen is driven against a heater held
 * by the device player and a cloud kept in StandIns. Each test signs in a number of its own, adds
 * one heater and opens screens through launch(), which records every controller so closeScreens
 * can tear them down newest first. Waiting is done by runUntil, which keeps running the main
 * looper while wall-clock time passes, because replies arrive on other threads; eventually() adds
 * an equality check. Device state is read back from the player's properties, and appointments are
 * decoded from its time property.
 */
package com.pelralia.ns.ui.device.panel

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.Screens
import com.pelralia.ns.StartApp
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.ui.device.DevicePanelActivity
import com.pelralia.ns.ui.device.DevicePanelProduct02Activity
import com.pelralia.ns.wediget.picker.WheelPicker
import java.time.Duration
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.random.Random
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.CloudDevice
import standin.DeviceStandIn.Kind
import standin.StandIns
import standin.devices

/** The gas water heater's panel: a signed-in user with a water heater played by the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class WaterHeaterPanelTest {

    // a user of its own for each test (Robolectric's clock starts alike in each test, so it can't tell them apart)
    private val phone = "137" + Random.nextInt(10_000_000, 100_000_000)
    /**
     * Set before every test; some tests change its repeatType or platform before a panel is opened
     * on it.
     */
    private lateinit var heater: CloudDevice

    @Before
    fun signIn() {
        Screens.signIn(phone)
        heater = StandIns.addDevice(phone, Kind.WaterHeater, "厨房热水器")
    }

    /** The panel of [device], opened with the device as the list has it (DeviceFragment.jump2Device). */
    private fun openPanel(device: CloudDevice = heater): DevicePanelProduct02Activity {
        val app = ApplicationProvider.getApplicationContext<App>()
        // The panel gets the record the repository lists for this user, matched by mac; first()
        // fails the test if the heater is not listed.
        val listed = runBlocking { DeviceRepositoryX.list(UserHolder.sToken) }.first { it.mac == device.mac }
        DevicePanelProduct02Activity.jump(app, listed)
        // jump only records a start intent on the application; launch builds the activity from
        // that intent.
        val panel = launch(shadowOf(app).nextStartedActivity) as DevicePanelProduct02Activity
        // connected once it shows what only the device's MQTT report tells (its own volume stays as it was)
        val volume = device.player.property("volume")!!.asInt
        // A value only the device can report: for a held volume of 24 the player is set to 25, and
        // the panel must show "当前水量 2.5".
        device.player.set(JsonObject().apply { addProperty("volume", volume + 1) })
        runUntil(panel, 30) { texts(panel).any { "当前水量 %.1f".format((volume + 1) / 10f) in it } }
        return panel
    }

    /**
     * Filled in start order by launch, so closeScreens can reverse it and destroy the newest
     * screen first.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    /** The screen [intent] names, started as Android would, given a second (its clicks count from then). */
    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).also { opened += it }.setup().get().also { StartApp.runUntilNextScreen(it, 1, 100) }
    }

    /** The screens are closed as Android closes them (the panel's MQTT client goes, the current device is cleared). */
    @After
    fun closeScreens() = opened.asReversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** Runs the main looper with real time passing (the broker and the stand-ins answer on other threads) until [done]. */
    private fun runUntil(activity: Activity, seconds: Int = 10, done: () -> Boolean) {
        val end = System.nanoTime() + seconds * 1_000_000_000L
        // The condition is checked before each run, so a condition that already holds costs no
        // time; the loop stops at the deadline either way.
        while (!done() && System.nanoTime() < end) StartApp.runUntilNextScreen(activity, 1, 100)
        // done() is checked once more, and on failure the message carries the latest toast and
        // every text on the screen.
        assertTrue("not reached in $seconds s (last toast: ${ShadowToast.getTextOfLatestToast()}, screen: ${texts(activity)})", done())
    }

    /** The next screen [activity] starts within [seconds]. */
    private fun nextScreen(activity: Activity, seconds: Long = 5): Intent =
        StartApp.runUntilNextScreen(activity, seconds, 100) ?: error("no screen started")

    private fun temp(activity: Activity) = activity.findViewById<TextView>(R.id.device_temp).text.toString()

    /**
     * The player's raw JSON as text, so a number reads as "43" and a missing key as null, matching
     * the string checks below.
     */
    private fun property(key: String) = heater.player.property(key)?.toString()

    /** A finger's tap on [view], as LongTouchImageView reads it. */
    private fun tap(view: View) {
        // Down and up share the same down time, and the up event is stamped 50 ms later, making a
        // short press rather than a hold.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    private fun texts(activity: Activity) = StartApp.texts(activity.window.decorView)

    /**
     * Passes when any text on the screen contains the given text, not only when one is equal to
     * it.
     */
    private fun assertShows(activity: Activity, text: String) =
        assertTrue("$text not in ${texts(activity)}", texts(activity).any { text in it })

    private fun <T> eventually(activity: Activity, expected: T, actual: () -> T) {
        // runUntil already fails on timeout with its own message; the assert then compares the
        // value read once more after the wait.
        runUntil(activity) { actual() == expected }
        assertEquals(expected, actual())
    }

    @Test
    fun thePanelShowsTheHeatersStateAndFollowsItOverMqtt() {
        val panel = openPanel()
        assertEquals("厨房热水器", panel.findViewById<TextView>(R.id.tv_title).text.toString())
        // Before the test pushes any temperature, the panel is expected to show 42 as it opens.
        assertEquals("42", temp(panel))

        // Volume is shown in tenths of a litre per minute: 25 shows as 2.5L/min.
        heater.player.set(JsonObject().apply { addProperty("temperature", 46); addProperty("volume", 25) })
        eventually(panel, "46") { temp(panel) }
        assertShows(panel, "当前水量 2.5L/min")
    }

    @Test
    fun plusAndMinusSetTheTemperature() {
        val panel = openPanel()
        tap(panel.findViewById(R.id.device_plus))
        // The heater must receive 43 from the single tap, and the screen must then show the same
        // value.
        eventually(panel, "43") { property("temperature") }
        eventually(panel, "43") { temp(panel) }

        // a heater without circulation steps the shown value and sends it (doSetting)
        heater.repeatType = 0
        // A second panel is opened on the same heater; the first stays open until closeScreens.
        val other = openPanel()
        tap(other.findViewById(R.id.device_minus))
        // From the 43 set above, one minus step gives 42 on the heater.
        eventually(other, "42") { property("temperature") }
    }

    @Test
    fun powerEcoBoosterAndCirculationSetTheirProperties() {
        val panel = openPanel()
        panel.findViewById<View>(R.id.device_action_energy).performClick()
        // The energy button turns eco off, and the icon must change to the disabled drawable;
        // createdFromResId tells which resource the drawable came from.
        eventually(panel, "0") { property("eco") }
        runUntil(panel) { panel.findViewById<ImageView>(R.id.device_action_energy_icon).let { shadowOf(it.drawable).createdFromResId == R.drawable.mode_energy_conservation_dis } }
        panel.findViewById<View>(R.id.device_action_zenya).performClick()
        // The booster sets repeat to 2, and circulation below sets the same property to 1, so the
        // two share one value.
        eventually(panel, "2") { property("repeat") }
        runUntil(panel) { panel.findViewById<ImageView>(R.id.device_action_zenya_icon).let { shadowOf(it.drawable).createdFromResId == R.drawable.mode_pressurize_sel } }
        panel.findViewById<View>(R.id.device_action_clock).performClick()
        val circulation = launch(nextScreen(panel))
        // The checkbox is set pressed before the click, as a finger would leave it.
        circulation.findViewById<CheckBox>(R.id.cb_cycle).apply { isPressed = true; performClick() }
        eventually(circulation, "1") { property("repeat") }
        // The panel, still open beneath the circulation screen, follows the device and shows
        // circulation as selected.
        runUntil(panel) { panel.findViewById<ImageView>(R.id.device_action_circulation_icon).let { shadowOf(it.drawable).createdFromResId == R.drawable.mode_loop_sel } }
        panel.findViewById<View>(R.id.device_shut_off_back).performClick()
        eventually(panel, "0") { property("switch") }
        // Switching off sends switch 0, and the power label then offers "开机".
        eventually(panel, "开机") { panel.findViewById<TextView>(R.id.device_on_off_name).text.toString() }
    }

    @Test
    fun aFaultShowsItsCodeAndOpensItsDescriptionWithTheHotline() {
        val panel = openPanel()
        // seniorError is an array; its single code 3 drives the tip text, a dialog and the
        // description screen.
        heater.player.set(JsonObject().apply { add("seniorError", JsonArray().apply { add(3) }) })
        eventually(panel, "故障代码3") { panel.findViewById<TextView>(R.id.device_tips).text.toString() }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(StartApp.texts(dialog.window!!.decorView).contains("故障代码3"))
        // The permission is granted before the click, so the dialog's button starts the call
        // without a permission request.
        shadowOf(ApplicationProvider.getApplicationContext<App>()).grantPermissions(Manifest.permission.CALL_PHONE)
        dialog.findViewById<View>(R.id.dialog_right).performClick()
        val call = nextScreen(panel)
        assertEquals(Intent.ACTION_CALL, call.action)
        // The dialed number has no dashes, while the description screen shows the hotline with
        // them.
        assertEquals("tel:4000000000", call.dataString)

        panel.findViewById<View>(R.id.content_tips).performClick()
        val info = launch(nextScreen(panel))
        runUntil(info) { texts(info).any { "过热保护" in it } }
        // The description pads the code to two digits, so 3 shows as 03.
        assertShows(info, "故障代码03")
        assertShows(info, "热线电话：400-000-0000")
    }

    /** A finger's tap [rows] rows below the centre of the wheel [id], which turns it; the screen is drawn until it rests. */
    private fun turn(activity: Activity, id: Int, rows: Int) {
        val wheel = activity.findViewById<WheelPicker>(id)
        // Each row is taken as a fifth of the wheel's height: on a 500 px wheel, rows 2 gives y =
        // 250 + 2 × 100 = 450.
        val y = wheel.height / 2f + rows * wheel.height / 5f
        val time = SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, wheel.width / 2f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, wheel.width / 2f, y, 0))
        val decor = activity.window.decorView
        // Thirty rounds of 50 ms give the wheel 1.5 s, with a full draw after each round so it can
        // scroll and come to rest.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        }
    }

    /** The appointments the heater holds (its `time` property): start and end as h<<8|m, open, repeat, by id. */
    private fun appointments() = heater.player.property("time")?.takeIf { it.isJsonArray }?.asJsonArray
        ?.map { it.asJsonObject }?.associate { it["id"].asLong to listOf(it["startTime"].asInt, it["endTime"].asInt, it["open"].asInt, it["repeat"].asInt) }
        .orEmpty()

    /**
     * A fresh panel is opened and its appointment button starts the list, which is returned
     * launched.
     */
    private fun openAppointments(): Activity {
        val panel = openPanel()
        panel.findViewById<View>(R.id.device_action_appointment).performClick()
        return launch(nextScreen(panel))
    }

    @Test
    fun theWheelsSetTheTimesOfANewAppointment() {
        val list = openAppointments()
        list.findViewById<View>(R.id.iv_right).performClick()
        val setting = launch(nextScreen(list))
        turn(setting, R.id.picker_start_hour, 1)
        turn(setting, R.id.picker_end_hour, 2)
        turn(setting, R.id.picker_end_min, 1)
        // Two rows down from the first row leaves the end hour at position 2.
        assertEquals(2, setting.findViewById<WheelPicker>(R.id.picker_end_hour).currentItemPosition)
        setting.findViewById<View>(R.id.tv_right).performClick()
        runUntil(setting) { setting.isFinishing }
        // Start 01:00 is 1 shl 8 = 256 and end 02:01 is 2 shl 8 or 1 = 513; a new entry has open
        // and repeat set to 1.
        assertEquals(listOf(listOf(1 shl 8, 2 shl 8 or 1, 1, 1)), appointments().values.toList())
    }

    @Test
    fun appointmentsAreListedEditedToggledAndDeleted() {
        // An appointment with id 7 from 06:00 (1536) to 07:00 (1792) is pushed to the heater
        // before the list opens.
        heater.player.set(JsonObject().apply { add("time", JsonObject().apply {
            addProperty("operate", 1); addProperty("id", 7); addProperty("startTime", 6 shl 8)
            addProperty("endTime", 7 shl 8); addProperty("open", 1); addProperty("repeat", 1) }) })
        val list = openAppointments()
        runUntil(list) { texts(list).contains("06:00") }
        assertShows(list, "07:00")
        val rv = list.findViewById<RecyclerView>(R.id.rv)

        // edit: the entry may overlap its own old copy
        rv.getChildAt(0).performClick()
        val edit = launch(nextScreen(list))
        // One row down turns the end to 08:00, so 06:00–08:00 overlaps the old 06:00–07:00 yet is
        // stored under the same id 7.
        turn(edit, R.id.picker_end_hour, 1)
        edit.findViewById<View>(R.id.tv_right).performClick()
        eventually(list, mapOf(7L to listOf(6 shl 8, 8 shl 8, 1, 1))) { appointments() }

        // a new one that overlaps it in the same mode is refused
        list.findViewById<View>(R.id.iv_right).performClick()
        val add = launch(nextScreen(list))
        // Counting from the first row, 07:00–09:00 overlaps 06:00–08:00, so the add must fail with
        // a dialog and the heater keeps its one entry.
        turn(add, R.id.picker_start_hour, 7)
        turn(add, R.id.picker_end_hour, 9)
        add.findViewById<View>(R.id.tv_right).performClick()
        runUntil(add) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { "添加失败" in it })
        assertEquals(1, appointments().size)

        // The list must show the edited end 08:00 before its row is used.
        runUntil(list) { texts(list).contains("08:00") }
        rv.getChildAt(0).findViewById<CheckBox>(R.id.cb_repetitive_execution).apply { isPressed = true; performClick() }
        // Unchecking this box clears open, index 2 of the decoded entry, while the entry itself
        // stays.
        eventually(list, 0) { appointments()[7L]?.get(2) }

        rv.getChildAt(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_right).performClick()
        // The long press asks for confirmation; once it is confirmed the heater holds no
        // appointments.
        eventually(list, emptyMap<Long, List<Int>>()) { appointments() }
    }

    @Test
    fun theMoreScreenSetsTheChildLockRenamesShowsInfoAndDeletes() {
        val panel = openPanel()
        heater.player.change("switch", "0")  // off when the More screen opens, switched on while it shows
        // The app's current device must show switch off before the More screen opens.
        runUntil(panel) { CurrentDeviceManager.requestDevice().detail?.switch == false }
        panel.findViewById<View>(R.id.iv_right).performClick()
        val more = launch(nextScreen(panel))
        val lock = more.findViewById<CheckBox>(R.id.cb_child_lock)
        heater.player.change("switch", "1")
        // The child lock is awaited both enabled and with the current device showing switch on
        // before it is touched.
        runUntil(more) { lock.isEnabled && CurrentDeviceManager.requestDevice().detail?.switch == true }
        lock.isPressed = true
        lock.performClick()
        eventually(more, "1") { property("childLock") }

        more.findViewById<View>(R.id.content_device_name).performClick()
        val name = launch(nextScreen(more))
        name.findViewById<EditText>(R.id.device_name).setText("主卧热水器")
        name.findViewById<View>(R.id.tv_right).performClick()
        // The new name is read from the cloud's record of the heater.
        eventually(name, "主卧热水器") { heater.nickName }

        more.findViewById<View>(R.id.content_device_info).performClick()
        assertShows(launch(nextScreen(more)), heater.mac)

        more.findViewById<View>(R.id.content_delete).performClick()
        StartApp.runUntilNextScreen(more, 1, 0)
        var confirm = StartApp.withText(ShadowDialog.getLatestDialog().window!!.decorView, "确认删除")!!
        // The confirm text may not take clicks itself, so the walk climbs to the first clickable
        // ancestor.
        while (!confirm.isClickable) confirm = confirm.parent as View
        confirm.performClick()
        // Deleting ends on MainActivity, and the cloud keeps no device with this mac.
        assertEquals(MainActivity::class.java.name, nextScreen(more).component?.className)
        assertTrue(StandIns.cloud.devices.none { it.mac == heater.mac })
    }

    @Test
    fun theOlderPanelGetsItsMqttLoginFollowsTheShadowAndWritesOverHttp() {
        // The heater is put on platform 2, and the test then starts the older DevicePanelActivity
        // for it.
        heater.platform = 2
        val app = ApplicationProvider.getApplicationContext<App>()
        DevicePanelActivity.jump(app, runBlocking { DeviceRepositoryX.list(UserHolder.sToken) }.first { it.mac == heater.mac })
        val panel = launch(shadowOf(app).nextStartedActivity)
        // a change told by the cloud (the device's shadow, over MQTT with the login user/mqtt/register gave)
        runBlocking { DeviceRepositoryX.setProperty(UserHolder.sToken, heater.mac, IntProperty("volume", 30)) }
        runUntil(panel, 20) { texts(panel).any { "当前水量 30.0L/min" in it } }

        panel.findViewById<View>(R.id.device_action_energy).performClick()
        // The heater itself must hold eco 0 after the energy button is tapped.
        eventually(panel, "0") { property("eco") }
    }

    @Test
    fun aHeaterOfTheOlderPlatformKeepsItsAppointmentsInTheCloud() {
        heater.platform = 2
        // Reads the cloud's appointments for this mac as start hour, end hour and open for each
        // entry.
        val cloud = { runBlocking { DeviceRepositoryX.appointmentList(UserHolder.sToken, heater.mac) }.map { listOf(it.startHour, it.endHour, it.open) } }
        val list = openAppointments()
        list.findViewById<View>(R.id.iv_right).performClick()
        val add = launch(nextScreen(list))
        turn(add, R.id.picker_end_hour, 2)
        add.findViewById<View>(R.id.tv_right).performClick()
        // From 00:00, the end wheel turned two rows gives one entry from hour 0 to hour 2, open.
        eventually(list, listOf(listOf(0, 2, true))) { cloud() }
        opened.first { it.get() === list }.pause().resume()  // back from the setting screen: the list asks the cloud again
        runUntil(list) { texts(list).contains("02:00") }

        val rv = list.findViewById<RecyclerView>(R.id.rv)
        // Unchecking the box sets open to false in the cloud, while the hours stay 0 and 2.
        rv.getChildAt(0).findViewById<CheckBox>(R.id.cb_repetitive_execution).apply { isPressed = true; performClick() }
        eventually(list, listOf(listOf(0, 2, false))) { cloud() }
        rv.getChildAt(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_right).performClick()
        // After the confirmed long press, the cloud lists no appointments for this mac.
        eventually(list, emptyList<List<Any>>()) { cloud() }
    }
}
