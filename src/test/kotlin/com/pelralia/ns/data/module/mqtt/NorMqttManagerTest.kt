package com.pelralia.ns.data.module.mqtt

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pelralia.ns.App
import com.pelralia.ns.Screens
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.module.http.datasource.DeviceDataSourceX
import com.pelralia.ns.data.module.mqtt.data.MqttResponse
import com.pelralia.ns.data.module.mqtt.data.OnlineResponse
import com.pelralia.ns.data.module.mqtt.data.ReportResponse
import com.pelralia.ns.data.module.mqtt.hadlinks.SetMQTTMessage
import com.pelralia.ns.data.module.mqtt.manager.NorMqttManager
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import org.eclipse.paho.client.mqttv3.MqttClient as PahoClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.DeviceStandIn.Kind
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class NorMqttManagerTest {

    /** paho hands its results to the main looper, which runs only while this (main) thread idles it. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Wall-clock limit of 15 s; until then the looper is idled in steps of about 20 ms.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun reportsReachTheProductParserAndSetsChangeTheDevice() {
        val phone = "137" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        Screens.signIn(phone)
        val heater = StandIns.addDevice(phone, Kind.WaterHeater, "厨房热水器").player
        // single() fails unless the account holds exactly the heater just added.
        val device = runBlocking { DeviceDataSourceX.list(UserHolder.sToken) }.single()

        // The IO collector writes to this list while the test thread reads it.
        val responses = CopyOnWriteArrayList<MqttResponse>()
        val manager = NorMqttManager().apply { initClient(ApplicationProvider.getApplicationContext<App>()) }
        manager.mqttResponseFlow.onEach { responses += it }.launchIn(CoroutineScope(Dispatchers.IO))
        manager.connectAndRegister(device)
        fun temperatures() = responses.filterIsInstance<ReportResponse<*>>().mapNotNull { it.properties[SelfHeaterPropertyClass.Temperature] }

        waitFor("the device's report and online state") {
            temperatures().isNotEmpty() && responses.any { it is OnlineResponse && it.status }
        }
        assertEquals(IntProperty("temperature", 42), temperatures().last())
        assertTrue(manager.isConnected())

        // publish runs on an IO coroutine because this thread has to keep idling the main looper
        // in waitFor. Blocking on it here would stall paho's callbacks.
        val sent = CoroutineScope(Dispatchers.IO).async { manager.publish(device, SetMQTTMessage(mapOf("temperature" to 45))) }
        waitFor("the report after the set") { temperatures().last() == IntProperty("temperature", 45) }
        assertTrue(runBlocking { sent.await() })
        assertEquals(45, heater.property("temperature")?.asInt)

        // A payload that is not JSON is dropped, and the reports after it still come.
        PahoClient(StandIns.broker.url, "not-json", MemoryPersistence()).run {
            connect(MqttConnectOptions().apply { userName = heater.username; password = heater.secret.toCharArray() })
            publish("/noritz/${Kind.WaterHeater.type}/${device.mac}/up", MqttMessage("not json".toByteArray()))
            disconnect()
        }
        // Only a report sent after the bad payload can show 50.
        heater.change("temperature", "50")
        waitFor("the report after a payload that is not JSON") { temperatures().last() == IntProperty("temperature", 50) }
        manager.disconnect()
    }
}
