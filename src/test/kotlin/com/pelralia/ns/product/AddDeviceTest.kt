/*
 * Walks through adding a device: the product list with its hidden factory products, the
 * instructions screen, the Bluetooth search and the Wi-Fi screen. It then covers provisioning and
 * binding, both over BLE and along the stove's Wi-Fi path. Each activity is built with Robolectric
 * and driven by run, which lets the app work in real time and returns the intent of the next
 * screen it starts, if any. That intent is then used to build the next activity by hand.
 * ConfigInfoHolder carries the chosen product between screens, so tests that skip the list set it
 * through chosen, and results are checked against the StandIns cloud, ProductCloud and the BLE and
 * ESP heaters.
 */
package com.pelralia.ns.product

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.pelralia.iot.ble.ui.HadlinksBleConfigWiFiActivity
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.StartApp
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.ProductCategory
import com.pelralia.ns.data.module.http.resp.ProductResp
import com.pelralia.ns.data.module.http.resp.toBean
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.product.AddDeviceActivity
import com.pelralia.ns.ui.product.AddHelpActivity
import com.pelralia.ns.ui.product.BleActivity
import com.pelralia.ns.ui.product.ProductActivity
import com.pelralia.ns.ui.product.ProductDescriptionActivity
import com.pelralia.ns.ui.product.WiFiActivity
import com.pelralia.ns.ui.product.adddevice.BleAddDeviceAddingFragment
import com.pelralia.ns.ui.product.vm.ConfigInfoHolder
import com.pelralia.ns.wediget.CircleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.CloudServer
import standin.HomeWiFi
import standin.ProductCloud
import standin.StandIns
import standin.devices

@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {

    /**
     * The same account serves every test: getOrPut creates it the first time and reuses it
     * afterwards.
     */
    private lateinit var user: CloudServer.User

    @Before
    fun setUp() {
        StandIns.start()
        user = StandIns.cloud.users.getOrPut("13900000006") { CloudServer.User("906", "13900000006") }
        // Each test issues a new token for that account and stores it where the app reads it.
        UserHolder.sToken = StandIns.cloud.issueToken(user)
        // Bindings from earlier tests are dropped, so owner checks see only this test's
        // provisioning.
        ProductCloud.devices.clear()
    }

    /** Runs the app for [seconds] of real time; the next screen it starts, if any. */
    private fun run(activity: Activity, seconds: Long) = StartApp.runUntilNextScreen(activity, seconds, 100)

    private fun texts(activity: Activity) = StartApp.texts(activity.window.decorView)

    /**
     * Counts the adapter's items, not the rows on screen.
     */
    private fun rows(activity: Activity, list: Int) =
        (activity.findViewById<RecyclerView>(list).adapter!!.itemCount)

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this only
     * works for rows already on screen.
     */
    private fun tapRow(activity: Activity, list: Int, position: Int) =
        activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * Builds the app's bean for a product code from the registry entry, copying its fields into a
     * ProductResp in constructor order. first() throws for an unknown code.
     */
    private fun product(code: String) = ProductCloud.products.first { it.code == code }.let {
        ProductResp(it.name, it.description, it.code, it.repeatType, it.platform, it.type, it.image, it.notice,
            it.noticeText, it.showProduct).toBean(true)
    }

    /** The instructions screen of a product was passed: what ProductListFragment and the description leave set. */
    private fun chosen(code: String) {
        val bean = product(code)
        // The category is built from the product's own type and that type's productName, with 0 as
        // the last argument.
        ConfigInfoHolder.productCategory = ProductCategory(bean.type, bean.type.productName, 0)
        ConfigInfoHolder.productBean = bean
    }

    @Test
    fun productListShowsTheCategoryProductsAndOpensTheInstructions() {
        val activity = Robolectric.buildActivity(ProductActivity::class.java).setup().get()
        run(activity, 3)
        // There must be one category row per AppType.list() entry.
        assertEquals(AppType.list().size, rows(activity, R.id.rv_category))
        assertTrue(texts(activity).containsAll(listOf("热水器", "采暖炉", "电热水器", "燃气热水器 W16")))
        assertFalse(texts(activity).contains("燃气热水器 工厂测试"))  // hidden outside factory mode
        // Position 1 is the second category, which the checks below show to be the heating stove.
        tapRow(activity, R.id.rv_category, 1)
        run(activity, 2)
        // Collects the names of every product row in order; the stove category must hold exactly
        // H1 and H3.
        assertEquals(listOf("采暖炉 H1", "采暖炉 H3"), (0 until rows(activity, R.id.rv_product)).map {
            activity.findViewById<RecyclerView>(R.id.rv_product).findViewHolderForAdapterPosition(it)!!
                .itemView.findViewById<TextView>(R.id.tv_name).text.toString() })
        // The second product, H3, whose code is A2, opens the instructions.
        tapRow(activity, R.id.rv_product, 1)
        val next = run(activity, 1)
        assertEquals(ProductDescriptionActivity::class.java.name, next?.component?.className)
        assertEquals("A2", ConfigInfoHolder.productBean?.code)
        assertEquals(AppType.HeatingStove, ConfigInfoHolder.productCategory?.type)
    }

    @Test
    fun twelveQuickTapsOnTheTitleShowHiddenProducts() {
        val activity = Robolectric.buildActivity(ProductActivity::class.java).setup().get()
        run(activity, 3)
        // A zero-second run follows each tap so the looper handles it before the next one. Twelve
        // taps turn factory mode on, and twelve more turn it off.
        repeat(12) { activity.findViewById<View>(R.id.debug).performClick(); run(activity, 0) }
        run(activity, 2)
        assertTrue(UserHolder.sFactoryMode)
        assertTrue(texts(activity).contains("燃气热水器 工厂测试"))
        repeat(12) { activity.findViewById<View>(R.id.debug).performClick(); run(activity, 0) }
        run(activity, 2)
        assertFalse(texts(activity).contains("燃气热水器 工厂测试"))
    }

    @Test
    fun instructionsTurnBluetoothOnAndLeadToTheSearch() {
        chosen("12")
        val adapter = ApplicationProvider.getApplicationContext<App>().getSystemService(BluetoothManager::class.java)!!.adapter
        // Bluetooth starts off, so the check below shows that the instructions screen turned it
        // on.
        shadowOf(adapter).setEnabled(false)
        val activity = Robolectric.buildActivity(ProductDescriptionActivity::class.java).setup().get()
        run(activity, 1)
        assertTrue(adapter.isEnabled)
        assertTrue(texts(activity).contains("长按「水量设定」+「节能」按钮3秒进入配网模式。"))
        activity.findViewById<View>(R.id.action_next_step).performClick()
        // Product "12" leads to the Bluetooth search.
        assertEquals(BleActivity::class.java.name, run(activity, 1)?.component?.className)
        chosen("A1")  // the stove is provisioned through its own Wi-Fi
        val stove = Robolectric.buildActivity(ProductDescriptionActivity::class.java).setup().get()
        stove.findViewById<View>(R.id.action_next_step).performClick()
        assertEquals(WiFiActivity::class.java.name, run(stove, 1)?.component?.className)
    }

    @Test
    fun anEmptySearchSaysNoDeviceWasFound() {
        val adapter = ApplicationProvider.getApplicationContext<App>().getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter.getRemoteDevice(StandIns.bleHeater.mac)).setName("Someone's phone")  // not a heater
        chosen("12")
        val activity = Robolectric.buildActivity(BleActivity::class.java).setup().get()
        // Gives the search 65 s of real time, long enough for it to end without a result.
        StartApp.runUntilNextScreen(activity, 65)
        // No device list dialog opened, and the no-device message is shown instead.
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(texts(activity).contains(activity.getString(R.string.tips_find_no_device)))
    }

    @Test
    fun wifiScreenTakesThePhonesNetworkAndRefuses5GHz() {
        UserHolder.sWiFiPwd = "kept"
        // All three screens get the same extras from WiFiActivity.skipDataForBle(), so only the
        // saved password and the network differ between them.
        val activity = Robolectric.buildActivity(WiFiActivity::class.java,
            Intent().putExtras(WiFiActivity.skipDataForBle())).setup().get()
        run(activity, 1)
        // The SSID comes from the phone's current network as HomeWiFi set it up, and the password
        // comes from UserHolder.sWiFiPwd.
        assertEquals(HomeWiFi.SSID, activity.findViewById<EditText>(R.id.et_ssid).text.toString())
        assertEquals("kept", activity.findViewById<EditText>(R.id.et_password).text.toString())
        assertTrue(activity.findViewById<Button>(R.id.action_next_step).isEnabled)
        UserHolder.sWiFiPwd = ""
        val noPassword = Robolectric.buildActivity(WiFiActivity::class.java,
            Intent().putExtras(WiFiActivity.skipDataForBle())).setup().get()
        run(noPassword, 1)
        // With no saved password, the next step stays disabled.
        assertFalse(noPassword.findViewById<Button>(R.id.action_next_step).isEnabled)
        // 5180 MHz is a 5 GHz channel. The screen refuses it with a message and a disabled next
        // step.
        HomeWiFi.install(frequency = 5180)
        val fiveG = Robolectric.buildActivity(WiFiActivity::class.java,
            Intent().putExtras(WiFiActivity.skipDataForBle())).setup().get()
        run(fiveG, 1)
        assertFalse(fiveG.findViewById<Button>(R.id.action_next_step).isEnabled)
        assertTrue(texts(fiveG).contains("当前WiFi是5G，不能配网"))
    }

    /** BleActivity up to the device's answer: scan, pick the heater, the Wi-Fi screen's result, provisioning. */
    private fun provisionOverBle(password: String): BleActivity {
        val activity = Robolectric.buildActivity(BleActivity::class.java).setup().get()
        run(activity, 2)
        // The search opens a dialog listing the devices it found, and the heater must be among
        // them.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(StartApp.texts(dialog.window!!.decorView).contains(StandIns.bleHeater.name))
        // Selects the first row, then confirms with the dialog's right button.
        dialog.findViewById<RecyclerView>(R.id.dialog_rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.dialog_right).performClick()
        // This is the intent that starts WiFiActivity; building the screen from it hands over its
        // extras.
        val wifiIntent = run(activity, 2)!!
        val wifi = Robolectric.buildActivity(WiFiActivity::class.java, wifiIntent).setup().get()
        run(wifi, 1)
        wifi.findViewById<EditText>(R.id.et_password).setText(password)
        wifi.findViewById<View>(R.id.action_next_step).performClick()
        // A valid entry makes the Wi-Fi screen finish with a result.
        assertTrue(wifi.isFinishing)
        // The two activities are built separately, so the Wi-Fi screen's result code and data are
        // handed to BleActivity by hand before provisioning goes on.
        shadowOf(activity).receiveResult(wifiIntent, shadowOf(wifi).resultCode, shadowOf(wifi).resultIntent)
        return activity
    }

    @Test
    fun bleProvisioningAndBindAddTheHeaterToTheAccount() {
        chosen("12")
        val activity = provisionOverBle(HomeWiFi.PASSWORD)
        run(activity, 1)  // the ring (CircleView) shows the progress so far: an arc from the top over its track
        // A 360×360 canvas over its own bitmap records the ring's drawing calls.
        val ring = Canvas(Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888))
        activity.supportFragmentManager.fragments.filterIsInstance<BleAddDeviceAddingFragment>().single()
            .requireView().findViewById<CircleView>(R.id.add_icon).draw(ring)
        // Arc 1 is the second arc drawn. It starts at -90°, the top, because canvas angles run
        // clockwise from three o'clock, and a sweep between 0.1° and 359° means some progress but
        // not all of it.
        shadowOf(ring).getDrawnArc(1).let { assertTrue(it.startAngle == -90f && it.sweepAngle in 0.1f..359f) }
        // Gives provisioning and binding 15 s of real time to finish.
        run(activity, 15)
        val heater = StandIns.bleHeater
        // Takes the prefix before ':' of every message the heater received, in first-seen order.
        // The exchange must use exactly these five kinds of message, in this order.
        assertEquals(listOf("A3", "B1", "C1", "C2", "C3"), heater.received.map { it.substringBefore(':') }.distinct())
        // The registry keys devices by the lowercase id.
        assertEquals(user, ProductCloud.devices[heater.id.lowercase()]?.owner)
        assertTrue(StandIns.cloud.devices.any { it.owner == user && it.mac == heater.id.lowercase() })  // in device/list
        assertTrue(texts(activity).contains("添加成功"))
        // The finish button leads back to the main screen.
        activity.findViewById<View>(R.id.add_action).performClick()
        assertEquals(MainActivity::class.java.name, run(activity, 1)?.component?.className)
    }

    @Test
    fun aWrongPasswordFailsAndRetrySearchesAgain() {
        chosen("12")
        val activity = provisionOverBle("wrong-password")
        // 6 s is enough for a wrong password to fail.
        run(activity, 6)
        assertTrue(texts(activity).contains("添加失败"))
        // Nothing is bound for the heater.
        assertNull(ProductCloud.devices[StandIns.bleHeater.id.lowercase()])
        activity.findViewById<View>(R.id.add_help).performClick()
        // The help link opens a screen whose class name ends in WiFiHelpActivity.
        assertTrue(run(activity, 1)?.component?.className?.endsWith("WiFiHelpActivity") == true)
        // The same action button retries, which starts the search again.
        activity.findViewById<View>(R.id.add_action).performClick()
        run(activity, 4)  // a search takes real time, longer on a busy machine
        assertTrue(ShadowDialog.getLatestDialog().isShowing)  // the search found the heater again
    }

    @Test
    fun aDeviceOfAnotherProductIsNotBound() {
        chosen("31")  // the heater is a "12"
        val activity = provisionOverBle(HomeWiFi.PASSWORD)
        // Gives provisioning and the product check 12 s to end.
        run(activity, 12)
        // No owner is set on the heater's registry entry.
        assertNull(ProductCloud.devices[StandIns.bleHeater.id.lowercase()]?.owner)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(StartApp.texts(dialog.window!!.decorView).contains(activity.getString(R.string.not_matched_product)))
        // Dismissing the mismatch dialog returns to the product list.
        dialog.findViewById<View>(R.id.dialog_alert).performClick()
        assertEquals(ProductActivity::class.java.name, run(activity, 1)?.component?.className)
    }

    @Test
    fun espTouchProvisioningAndBindAddTheStove() {
        chosen("A1")
        // The Wi-Fi screen is built without extras here, as the stove's own Wi-Fi path opens it.
        val wifi = Robolectric.buildActivity(WiFiActivity::class.java).setup().get()
        run(wifi, 1)
        wifi.findViewById<EditText>(R.id.et_password).setText(HomeWiFi.PASSWORD)
        wifi.findViewById<View>(R.id.action_next_step).performClick()
        val next = run(wifi, 1)!!
        assertEquals(AddDeviceActivity::class.java.name, next.component?.className)
        // AddDeviceActivity is built from the intent the Wi-Fi screen started, so it receives the
        // network details.
        val activity = Robolectric.buildActivity(AddDeviceActivity::class.java, next).setup().get()
        run(activity, 15)
        // The ESP heater must end up bound to this test's account.
        assertEquals(user, ProductCloud.devices[StandIns.espHeater.mac]?.owner)
        assertTrue(texts(activity).contains("添加成功"))
    }

    @Test
    fun helpPagesAndTheBleDemoOpen() {
        val activity = Robolectric.buildActivity(BleActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_ble_help).performClick()
        assertEquals(AddHelpActivity::class.java.name, run(activity, 1)?.component?.className)
        // Opens the BLE library's own demo screen, outside the app's adding flow.
        val demo = Robolectric.buildActivity(HadlinksBleConfigWiFiActivity::class.java).setup().get()
        demo.findViewById<View>(com.pelralia.iot.ble.R.id.hadlinks_action_master).performClick()
        // The next screen's class is loaded from the started intent's component name, so the test
        // needs no compile-time reference to it.
        val master = Robolectric.buildActivity(
            Class.forName(run(demo, 1)!!.component!!.className) as Class<out Activity>).setup().get()
        run(master, 1)
        // Starts the scan; after 2 s, the BLE heater's name must be listed.
        master.findViewById<View>(com.pelralia.iot.ble.R.id.hadlinks_action_scanning_state).performClick()
        run(master, 2)
        assertTrue(texts(master).contains(StandIns.bleHeater.name))
    }
}
