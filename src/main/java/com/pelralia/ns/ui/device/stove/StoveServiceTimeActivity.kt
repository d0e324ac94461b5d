/*
 * Shows two hour counters for a stove, read from the device found for the product key in the
 * launch extras. The key is resolved to a product, and the matching device is looked up. Only the
 * two self stove products read their values through the device's property getter, while the
 * electric heater shows zeros. If no device is found, the screen keeps its layout defaults.
 */
package com.pelralia.ns.ui.device.stove

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.device.stove.data.tslGetter

class StoveServiceTimeActivity(resId: Int = R.layout.activity_stove_service_time)
  : BaseActivity(resId) {

  override fun initialize() {
    super.initialize()

    initTitles(titleView = {
      text = "保养时间"
    })

    val productKey: String = StoveMoreActivity.tryGetProductKey(intent?.extras) ?: ""
    val product = Product.from(productKey)

    // Returning here skips refresh, so the views keep whatever the layout shows.
    val device  = StoveMoreActivity.tryGetStoreDevice(product) ?: return

    when (product) {
      ElectHeaterProduct -> {
        refresh(-1, -1)
      }
      SelfStoveProduct, SelfStoveTuoBangProduct -> {
        val tslGetter = device.tslGetter()
        val mainTain = tslGetter.tryGetMaintenance()
        val totalBurningTime = tslGetter.tryGetTotalBurningTime()

        // By argument position, the total burning time lands in tv_device_name_value and the
        // maintenance value lands in tv_02_value.
        refresh(totalBurningTime, mainTain)
      }
      else -> {

      }
    }
  }

  private fun refresh(duration: Int, burningTime: Int) {
    // Negative inputs clamp to zero, so refresh(-1, -1) displays 0h and 0h.
    val _duration = if (duration < 0) 0 else duration
    val _burningTime = if (burningTime < 0) 0 else burningTime

    findViewById<TextView>(R.id.tv_device_name_value).text = "${_duration}h"
    findViewById<TextView>(R.id.tv_02_value).text = "${_burningTime}h"
  }

  companion object {
    private const val PRODUCT = "_product_key"

    fun jump(context: Context, productKey: String = "") {
      val bundle = StoveMoreActivity.createBundle(productKey)
      if (context is Activity) {
        with(Intent(context, StoveServiceTimeActivity::class.java)) {
          if (bundle != null) {
            putExtras(bundle)
          }
          context.startActivity(this)
        }
      } else {
        with(Intent(context, StoveServiceTimeActivity::class.java)) {
          if (bundle != null) {
            putExtras(bundle)
          }
          // Starting an activity from a context that is not an activity requires the new task
          // flag.
          addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          context.startActivity(this)
        }
      }

    }
  }
}
