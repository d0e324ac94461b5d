/*
 * Drives the firmware-upgrade flow of each device kind end to end under Robolectric, against the
 * StandIns hosts that answer for the cloud and the devices. Each test signs in a new account, adds
 * a device on firmware 1.0.0 and connects it the way the device list does. It then either checks a
 * screen's view model for the upgrade state or opens the firmware page and taps its upgrade
 * button. Progress comes from advancing the main looper's clock with idle and from waitFor, which
 * also sleeps in real time so the hosts' threads can answer. Outcomes are read back from the
 * device's reported version property and from StandIns.ota.results.
 */
package com.pelralia.ns.ota

import android.os.Looper
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.Screens
import com.pelralia.ns.StartApp
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.isEmpty
import com.pelralia.ns.data.module.http.datasource.DeviceDataSourceX
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.ui.device.stove.StoveMoreActivity
import com.pelralia.ns.ui.device.stove.StoveOTAActivity
import com.pelralia.ns.ui.device.stove.StoveOTALatestFragment
import com.pelralia.ns.ui.device.stove.StoveOTAUpgradeFragment
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.mvi.StoveAdvanceViewModel
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel
import androidx.lifecycle.SavedStateHandle
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.pelralia.ns.data.model.isEmpty
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DeviceMoreViewModel
import com.pelralia.ns.ui.device.vm.DevicePanel02ViewModel
import com.pelralia.ns.ui.device.elect.mvx.ElectContract
import com.pelralia.ns.ui.device.elect.mvx.ElectHeatingViewModel
import com.pelralia.ns.ui.device.splus.mvx.SPlusContract
import com.pelralia.ns.ui.device.splus.mvx.SPlusHeatingViewModel
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.CloudDevice
import standin.DeviceStandIn.Kind
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class OtaTest {

    /**
     * An 11-digit number: "135" followed by the nanosecond clock modulo 100,000,000, left-padded
     * to 8 digits, so a remainder of 4567 gives "13500004567". A new value per test keeps each
     * account's device list to what that test added, and the single() calls below depend on that.
     */
    private val phone = "135" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    @Before
    fun setUp() {
        Screens.signIn(phone)
    }

    /** Runs the main looper, 100 ms of the app's clock a step, while the hosts and the device answer, until [condition]. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // At most 300 rounds, which is 30 s of the app's clock and at least 15 s of real sleep
        // before the test fails. The condition is checked before each step, so one that is already
        // true returns without idling.
        repeat(300) {
            if (condition()) return
            idle(Duration.ofMillis(100))
            // The real sleep gives the hosts' threads time to answer, which advancing the looper
            // clock alone does not.
            Thread.sleep(50)
        }
        fail("timed out waiting for $what")
    }

    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** A stove of this account on firmware 1.0.0, opened as the device list does: the current stove, connected. */
    private fun openStove(): CloudDevice {
        val stove = StandIns.addDevice(phone, Kind.Stove, "客厅采暖炉")
        // single() fails unless the new account holds exactly the one stove just added.
        val device = runBlocking { DeviceDataSourceX.list(UserHolder.sToken) }.single()
        StoveViewModel.initCurrentDevice(StoveDevice(device))
        StoveViewModel.currentStoveDeviceX.initMqtt()
        // Any exception from the manager, such as one thrown before it exists, counts as not
        // connected yet.
        waitFor("the stove's connection") { runCatching { StoveViewModel.currentStoveDeviceX.mqttManager.isConnected() }.getOrDefault(false) }
        return stove
    }

    /** The firmware page as the stove's More screen opens it, once its check has answered. */
    private fun openOtaPage(productKey: String = SelfStoveProduct.key): StoveOTAActivity {
        val page = Screens.launch(StoveOTAActivity::class.java) { putExtras(StoveMoreActivity.createBundle(productKey)) }
        // The page puts a fragment into R.id.content only after its version check has answered.
        waitFor("the check") { page.supportFragmentManager.findFragmentById(R.id.content) != null }
        Thread.sleep(600) // a person reads the page before the first tap (taps are debounced)
        idle(Duration.ofSeconds(1))
        return page
    }

    private fun StoveOTAActivity.texts() = StartApp.texts(window.decorView)

    @Test
    fun aStoveOnOlderFirmwareShowsTheRedDotAndTheUpgradePage() {
        openStove()
        val panel = StoveAdvanceViewModel()
        panel.sendIntent(StoveContract.Intent.LoadOta)
        // otaState stays null until the panel's check answers, and an Upgrade value means a
        // firmware newer than 1.0.0 was offered.
        waitFor("the panel's check") { panel.otaState.value != null }
        assertTrue(panel.otaState.value!!.otaData is OtaData.Upgrade)

        val page = openOtaPage()
        // With a newer version on offer, the page shows the upgrade fragment with the latest and
        // current versions, the release note and the upgrade button.
        assertTrue(page.supportFragmentManager.findFragmentById(R.id.content) is StoveOTAUpgradeFragment)
        assertTrue(page.texts().containsAll(listOf("最新版本：1.1.0", "当前版本：1.0.0", "修复已知问题，提升稳定性", "立即升级")))
    }

    @Test
    fun upgradingSendsTheFirmwareToTheStoveAndShowsSuccess() {
        val stove = openStove()
        val page = openOtaPage()
        page.findViewById<TextView>(R.id.action_upgrade).performClick()
        // A result for the stove's MAC appears once the stove has taken the firmware. Its Version
        // property must then read 1.1.0, and this test expects a result code of 0.
        waitFor("the stove's upgrade") { StandIns.ota.results.any { it.deviceId == stove.mac } }
        assertEquals("1.1.0", stove.player.property("Version")?.asString)
        assertEquals(0, StandIns.ota.results.single { it.deviceId == stove.mac }.result)

        // Moves the app clock 61 s forward before checking the success toast and the switch to the
        // latest-version fragment.
        idle(Duration.ofSeconds(61))
        assertEquals("升级成功", Screens.toast)
        assertTrue(page.supportFragmentManager.findFragmentById(R.id.content) is StoveOTALatestFragment)
        assertTrue(page.texts().contains("V1.1.0"))
        // Five more minutes of clock pass, so a timeout still pending after success would show its
        // toast here.
        idle(Duration.ofMinutes(5))
        assertFalse(ShadowToast.showedToast("升级超时"))
    }

    @Test
    fun anUpgradeTheStoveNeverAnswersTimesOutAfterFiveMinutes() {
        val stove = openStove()
        val page = openOtaPage()
        // From here the stove stops answering, so the upgrade never reports back.
        stove.player.hang()
        page.findViewById<TextView>(R.id.action_upgrade).performClick()
        // 290 s is just under the five-minute limit of 300 s, so the button must still show its
        // in-progress label.
        idle(Duration.ofSeconds(290))
        assertEquals("升级中...", page.findViewById<TextView>(R.id.action_upgrade).text.toString())

        // 290 + 11 = 301 s passes the 300 s limit. The timeout toast shows, the button returns to
        // its idle label, and no result is ever recorded for the stove.
        idle(Duration.ofSeconds(11))
        assertEquals("升级超时", Screens.toast)
        assertEquals("立即升级", page.findViewById<TextView>(R.id.action_upgrade).text.toString())
        assertTrue(StandIns.ota.results.none { it.deviceId == stove.mac })
    }

    @Test
    fun theElectricAndSPlusScreensShowTheRedDotAndUpgradeTheirHeaters() {
        // Both heater kinds go through the same flow. Each iteration adds its heater to the same
        // account, so the second listing holds two devices and is filtered by MAC.
        val screens = mapOf(Kind.ElectHeater to ElectHeaterProduct, Kind.SPlusHeater to SPlusHeaterProduct)
        screens.forEach { (kind, product) ->
            val heater = StandIns.addDevice(phone, kind, kind.productName)
            val device = runBlocking { DeviceDataSourceX.list(UserHolder.sToken) }.single { it.mac == heater.mac }
            // the screen as the device list opens it: its device in the store, watched by its view model, loaded, checked
            DeviceStore.initElectDevice(StoveDevice(device))
            // Collectors on the main dispatcher keep deviceFlow and messageFlow running while the
            // looper is idled. The scope is cancelled at the end of each iteration so the first
            // heater's collectors do not carry over into the second.
            val watching = CoroutineScope(Dispatchers.Main)
            var redDot: Int? = null
            when (kind) {
                Kind.ElectHeater -> ElectHeatingViewModel().run {
                    deviceFlow.launchIn(watching)
                    // Records the first element of each message; the wait below needs it to be 1,
                    // the value this test treats as the red dot being shown.
                    messageFlow.onEach { redDot = it.first }.launchIn(watching)
                    waitFor("the heater in the store") { deviceFlow.value != null }
                    // Init needs the device the store has published, so the wait for deviceFlow
                    // comes first; LoadOta then starts the check.
                    sendIntent(ElectContract.Intent.Init(deviceFlow.value!!))
                    sendIntent(ElectContract.Intent.LoadOta)
                }
                else -> SPlusHeatingViewModel().run {
                    deviceFlow.launchIn(watching)
                    messageFlow.onEach { redDot = it.first }.launchIn(watching)
                    waitFor("the heater in the store") { deviceFlow.value != null }
                    sendIntent(SPlusContract.Intent.Init(deviceFlow.value!!))
                    sendIntent(SPlusContract.Intent.LoadOta)
                }
            }
            waitFor("the screen's check of ${kind.name}") { redDot == 1 }
            // DeviceStore.current must be connected before the upgrade can reach the heater.
            waitFor("the connection") { runCatching { DeviceStore.current.mqttManager.isConnected() }.getOrDefault(false) }

            // its firmware page, opened from the screen with the product's key
            val page = StoveOtaViewModel(SavedStateHandle())
            page.sendIntent(StoveOtaContract.Intent.InitProduct(product))
            // Lets InitProduct be handled before CheckOta is sent, and CheckOta carries no
            // argument.
            idle(Duration.ofMillis(100))
            page.sendIntent(StoveOtaContract.Intent.CheckOta(null))
            waitFor("the page's check") { page.state.value != null }
            page.sendIntent(StoveOtaContract.Intent.Upgrade)
            waitFor("the upgrade of ${kind.name}") { StandIns.ota.results.any { it.deviceId == heater.mac } }
            // These heaters report their version under the lowercase key "version", unlike the
            // stove's "Version".
            assertEquals("1.1.0", heater.player.property("version")?.asString)
            idle(Duration.ofSeconds(61))
            // After 61 s of clock, the page's state holds the new version as the latest.
            assertEquals(OtaData.Latest("1.1.0"), page.state.value!!.otaData)
            watching.cancel()
        }
    }

    @Test
    fun theWaterHeatersMoreScreenShowsTheNewFirmwareAndItsPageUpgradesTheHeater() {
        val heater = StandIns.addDevice(phone, Kind.WaterHeater, "厨房热水器")
        val device = runBlocking { DeviceDataSourceX.list(UserHolder.sToken) }.single()
        // its panel as the device list opens it: the current device, connected, loaded and checked (the red dot)
        CurrentDeviceManager.setCurrentDevice(device)
        val screens = ViewModelStore()  // the panel's, cleared at the end as its screen's are when it closes
        val panel = ViewModelProvider(screens, ViewModelProvider.NewInstanceFactory())[DevicePanel02ViewModel::class.java]
        listOf(DevicePanel02ViewModel.Intent.InitMQtt(device), DevicePanel02ViewModel.Intent.LoadDevice(device),
            DevicePanel02ViewModel.Intent.CheckOta).forEach { panel.sendIntent(it); idle(Duration.ofMillis(100)) }
        waitFor("the panel's check") { panel.otaState.value != null }
        assertTrue(panel.otaState.value!!.otaData is OtaData.Upgrade)
        // its More screen's firmware row, then the page that row opens
        val more = DeviceMoreViewModel()
        // The More screen runs its own check for the same device, separate from the panel's.
        more.sendIntent(DeviceMoreViewModel.Intent.LoadOta(device))
        waitFor("the More screen's check") { more.state.value != null }
        assertTrue(more.state.value!!.otaData is OtaData.Upgrade)

        // The heater's page is the same activity the stove uses, opened here with the heater's
        // product key.
        val page = openOtaPage(SelfHeaterProduct.key)
        assertTrue(page.texts().containsAll(listOf("最新版本：1.1.0", "当前版本：1.0.0")))
        page.findViewById<TextView>(R.id.action_upgrade).performClick()
        waitFor("the heater's upgrade") { StandIns.ota.results.any { it.deviceId == heater.mac } }
        assertEquals("1.1.0", heater.player.property("version")?.asString)
        idle(Duration.ofSeconds(61))
        assertEquals("升级成功", Screens.toast)
        assertTrue(page.texts().contains("V1.1.0"))
        assertFalse(ShadowToast.showedToast("升级超时"))
        screens.clear()
    }
}
