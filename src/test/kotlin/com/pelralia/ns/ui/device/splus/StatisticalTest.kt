/*
 * Checks the usage statistics page that is reached from the heater's detail screen. Usage records
 * are written into StandIns.cloud for the device's mac, and the page is opened from a tile on the
 * detail screen. The totals in the view model's bar chart data are then polled as the period and
 * kind tabs are tapped. The view model is read through the page's own ViewModelProvider, so it is
 * the same instance the page fills.
 */
package com.pelralia.ns.ui.device.splus

import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.pelralia.ns.R
import com.pelralia.ns.StartApp
import com.pelralia.ns.compose.ComposeNodes.tap
import com.pelralia.ns.ui.device.elect.DeviceScreens
import com.pelralia.ns.ui.device.elect.DeviceScreens.text
import com.pelralia.ns.ui.device.elect.DeviceScreens.waitFor
import com.pelralia.ns.ui.device.splus.mvx.StatisticalDataViewModel
import com.pelralia.ns.ui.device.splus.vo.Type
import java.time.LocalDate
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DeviceStandIn.Kind
import standin.StandIns
import standin.recordUsage

@RunWith(RobolectricTestRunner::class)
class StatisticalTest {

    @Test
    fun usageByWeekAndYearOfWaterAndGasFromTheCloud() {
        val (screen, device) = DeviceScreens.open(Kind.SPlusHeater, "阳台热水器")
        val today = LocalDate.now()
        // Three kind 1 (water) records are dated today, two days ago and forty days ago, plus one
        // kind 2 (gas) record today, so each tab's total picks out a different subset.
        StandIns.cloud.recordUsage(device.mac, today, 1, 120)
        StandIns.cloud.recordUsage(device.mac, today.minusDays(2), 1, 80)
        StandIns.cloud.recordUsage(device.mac, today.minusDays(40), 1, 500)
        StandIns.cloud.recordUsage(device.mac, today, 2, 30)

        (StartApp.withText(screen.window.decorView, "能耗查询")!!.parent.parent as View).performClick()
        val page = StartApp.launch(StartApp.runUntilNextScreen(screen, 1)!!) as ComponentActivity
        val chart = ViewModelProvider(page)[StatisticalDataViewModel::class.java].myBarChartDataV2
        // Week view: 120 + 80 = 200 over 7 bars; the forty-day-old record falls outside.
        waitFor(page) { chart.value.total == 200f && chart.value.list.size == 7 }
        page.tap { it == "年" }
        // Year view adds the older record: 120 + 80 + 500 = 700 across 12 bars.
        waitFor(page) { chart.value.total == 700f && chart.value.list.size == 12 }
        page.tap { it == "气" }
        // The gas tab keeps only the kind 2 record, 30, and switches the chart's type to GAS.
        waitFor(page) { chart.value.total == 30f && chart.value.type == Type.GAS }
    }
}
