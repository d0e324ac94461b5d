package com.pelralia.ns.ui.device.elect

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.Screens
import com.pelralia.ns.R
import com.pelralia.ns.StartApp
import com.pelralia.ns.ui.MainActivity
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.CloudDevice
import standin.DeviceStandIn.Kind
import standin.StandIns

/** Opens device screens as a person does (log in, device tab, tap the row) and waits on them. */
object DeviceScreens {

    /** A new account with one device of [kind] named [name]; the screen its row opens (connected), and the device. */
    fun open(kind: Kind, name: String): Pair<Activity, CloudDevice> {
        val phone = "137" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        Screens.signIn(phone)
        val device = StandIns.addDevice(phone, kind, name)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StartApp.runUntilNextScreen(main, 2)
        val list = main.findViewById<RecyclerView>(R.id.rv_product)
        var row: View? = null
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            row = StartApp.withText(list, name) ?: continue
            while (row!!.parent !is RecyclerView) row = row.parent as View
            break
        }
        row!!.performClick()
        val screen = StartApp.launch(StartApp.runUntilNextScreen(main, 2)!!)
        waitFor(screen) { text(screen, R.id.mqtt_status) == "已连接" }
        return screen to device
    }

    /** Runs the screen at the pace of the real clock until [done] holds (at most [seconds]). */
    fun waitFor(screen: Activity, seconds: Int = 15, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            StartApp.runUntilNextScreen(screen, 1, 100)
        }
    }

    fun text(screen: Activity, id: Int): String = screen.findViewById<TextView>(id).text.toString()

    /** A finger on [view] at ([x], [y]) for [holdMs] of the app's clock, then lifted (the window hands it on). */
    fun touch(view: View, x: Float, y: Float, holdMs: Long = 50) {
        StartApp.touch(view, x / view.width, y / view.height, holdMs)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
