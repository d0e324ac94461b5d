package com.pelralia.ns.compose

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.time.Duration
import androidx.core.view.drawToBitmap
import com.pelralia.ns.Screens
import com.pelralia.ns.StartApp
import com.pelralia.ns.UserHolder
import com.pelralia.ns.compose.ComposeNodes.composeRoot
import com.pelralia.ns.compose.ComposeNodes.enter
import com.pelralia.ns.compose.ComposeNodes.nodes
import com.pelralia.ns.compose.ComposeNodes.tap
import com.pelralia.ns.compose.ComposeNodes.tappable
import com.pelralia.ns.compose.ComposeNodes.texts
import com.pelralia.ns.compose.ui.device.DeviceComposeActivity
import com.pelralia.ns.compose.ui.device.vm.newmvi.DeviceComposeActivityV2
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.DeviceRepositoryX
import androidx.compose.ui.semantics.SemanticsProperties
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.CloudDevice
import standin.DeviceStandIn.Kind
import standin.StandIns
import standin.devices

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dial's ring takes touches where it was drawn
class DeviceComposePageTest {

    private val phone = "136" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    @Before
    fun setUp() {
        Screens.signIn(phone)
        ComposeNodes.resumeUiDispatcher()
    }

    /** An S-plus heater named [name] on the account, and the app's Device for it from the device list. */
    private fun heater(name: String): Pair<CloudDevice, Device> =
        StandIns.addDevice(phone, Kind.SPlusHeater, name) to
            runBlocking { DeviceRepositoryX.list(UserHolder.sToken) }.single { it.nickName == name }

    /** The page [skip] started (as the app starts it), once it shows the heater's state and its first load is done. */
    private fun open(skip: suspend () -> Unit): Activity {
        runBlocking { skip() }
        val shown = ShadowDialog.getShownDialogs().size
        val page = StartApp.launch(shadowOf(Screens.app).nextStartedActivity)
        // the title loses its "..." once the page's MQTT connection is up; a person taps once the Loading dialog is gone.
        // DeviceComposeActivity's load doesn't wait before it fetches, so it may end before a frame draws its dialog.
        page.waitFor("the heater's temperature and power, connected, the Loading dialog gone") {
            "42" in page.texts() && "关机" in page.texts() && page.texts().none { it.endsWith("...") } &&
                StartApp.frontDialog(page) == null && (ShadowDialog.getShownDialogs().size > shown || page !is DeviceComposeActivityV2)
        }
        return page
    }

    /** Runs the looper at the pace of the real clock (MQTT and HTTP answer on other threads) until [condition]. */
    private fun Activity.waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what; the page shows ${texts()}")
            StartApp.runUntilNextScreen(this, 1, 100)
        }
    }

    /** Touches and lifts, going up from the dial's centre (its temperature) until a touch lands on the ring. */
    private fun Activity.touchRingTop() {
        val view = composeRoot().view
        view.drawToBitmap() // on screen, as a person sees it: the ring lays out its touch area when drawn
        val temperature = nodes().first { "42" in it.texts() }.boundsInRoot
        val x = (temperature.left + nodes().first { "℃" in it.texts() }.boundsInRoot.right) / 2
        for (up in 40..200 step 4) {
            val y = temperature.center.y - up
            val at = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0))
            // a finger rests a few frames: the dial follows it before it lifts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 100, MotionEvent.ACTION_UP, x, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
            if ("42" !in texts()) return
        }
    }

    private fun Activity.title() = texts().first { "阳台" in it }

    @Test
    fun skipToTheComposePageShowsTheHeatersStateFromMqttAndTheCloud() {
        val (_, device) = heater("阳台热水器")
        val page = open { DeviceComposeActivityV2.skip(Screens.app, device) }
        assertTrue(page.title().contains("阳台热水器"))
        assertTrue(page.texts().containsAll(listOf("℃", "模式设置", "循环", "四季恒温", "预约")))
    }

    @Test
    fun dialPowerCycleAndConstantTemperatureSetTheHeater() {
        val (cloud, device) = heater("阳台热水器")
        val page = open { DeviceComposeActivityV2.skip(Screens.app, device) }
        val heater = cloud.player

        // a finger on the dial's ring straight above its centre: the middle of 32..48
        page.touchRingTop()
        page.waitFor("40 on the heater and the page") { heater.property("temperature")?.asInt == 40 && "40" in page.texts() }
        // the dial's plus: the right one of the two bare buttons under the ring
        page.nodes().filter { it.tappable && it.texts().isEmpty() && SemanticsProperties.ContentDescription !in it.config &&
            SemanticsProperties.Role !in it.config }.maxBy { it.boundsInRoot.left }.let { with(ComposeNodes) { it.tap() } }
        page.waitFor("41 on the heater and the page") { heater.property("temperature")?.asInt == 41 && "41" in page.texts() }

        page.tap { it == "循环" }
        page.waitFor("cycle on") { heater.property("repeat")?.asInt == 1 }
        page.tap { it == "四季恒温" }
        page.waitFor("constant temperature on") { heater.property("autoSwitch")?.asInt == 1 }

        page.tap { it == "关机" }
        page.waitFor("the heater off, the page offering 开机") { heater.property("switch")?.asInt == 0 && "开机" in page.texts() }
        // switched off, the dial's buttons no longer take taps
        assertTrue(page.nodes().none { it.tappable && it.texts().isEmpty() && SemanticsProperties.ContentDescription !in it.config &&
            SemanticsProperties.Role !in it.config })
    }

    @Test
    fun morePagesShowTheProductRenameAndDeleteAfterConfirming() {
        val (cloud, device) = heater("阳台热水器")
        val page = open { DeviceComposeActivityV2.skip(Screens.app, device) }

        page.tap { it == "more" }
        page.waitFor("the More page") { "设备信息" in page.texts() }
        page.tap { it == "设备信息" }
        page.waitFor("the info page") { "s-plus 热水器" in page.texts() && device.mac in page.texts() }
        page.onBackPressed()
        page.waitFor("the More page") { "设备名称" in page.texts() }

        page.tap { it == "设备名称" }
        page.waitFor("the name page") { "完成" in page.texts() }
        page.enter("阳台热水器二")
        page.tap { it == "完成" }
        page.waitFor("the new name on the cloud and the page") { cloud.nickName == "阳台热水器二" && "完成" !in page.texts() }

        // the confirm sheet waits below the page's bottom edge until it is called up
        fun sheetShown() = !page.nodes().first { "确认删除" in it.texts() }.boundsInRoot.isEmpty
        assertTrue(!sheetShown())
        page.tap { it == "删除设备" }
        page.waitFor("the confirm sheet") { sheetShown() }
        assertTrue(cloud in StandIns.cloud.devices)
        page.tap { it == "确认删除" }
        page.waitFor("the heater gone from the account") { cloud !in StandIns.cloud.devices }
    }

    @Test
    fun moreFirmwareRowOffersTheOtaHostsVersionAndTheUpgradeReachesTheHeater() {
        val (cloud, device) = heater("阳台热水器")
        val page = open { DeviceComposeActivityV2.skip(Screens.app, device) }

        page.tap { it == "more" }
        page.waitFor("the More page's check") { "发现新版本" in page.texts() }
        page.tap { it == "固件升级" }
        page.waitFor("the firmware page") { "最新版本：1.1.0" in page.texts() && "当前版本：1.0.0" in page.texts() }
        page.tap { it == "立即升级" }
        page.waitFor("the heater flashed, its result reported") {
            cloud.player.property("version")?.asString == "1.1.0" && StandIns.ota.results.any { it.deviceId == cloud.mac }
        }
        StartApp.runUntilNextScreen(page, 65, 5) // the page tells the success after its minute
        page.waitFor("the page on the new version") { "v1.1.0" in page.texts() && "当前已是最新版" in page.texts() }
    }

    @Test
    fun deviceComposeActivityShowsTheHeaterAndSwitchesItOff() {
        val (cloud, device) = heater("阳台热水器")
        val page = open { DeviceComposeActivity.skip(Screens.app, device) }
        assertTrue(page.title().contains("阳台热水器"))
        page.tap { it == "关机" }
        page.waitFor("the heater off") { cloud.player.property("switch")?.asInt == 0 && "开机" in page.texts() }
    }
}
