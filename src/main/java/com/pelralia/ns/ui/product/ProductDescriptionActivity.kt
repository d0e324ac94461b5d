/*
 * Shows the setup instructions for the product held in ConfigInfoHolder and sends the user on to
 * the matching setup screen. In initialize() the category type picks the title and the description
 * text, and for the five listed types it starts a Bluetooth check. The product image is loaded for
 * every type. The next-step button logs the current config and opens WiFiActivity or BleActivity,
 * chosen by the same type. With no category in the holder, no title or text is set here and the
 * button does nothing.
 */
package com.pelralia.ns.ui.product

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.product.vm.ConfigInfoHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 配网之前的说明界面，分不同类型机型显示不同说明
 */
class ProductDescriptionActivity @JvmOverloads constructor(
    @LayoutRes resId: Int = R.layout.activity_product_description
) : BaseActivity(resId) {

    companion object {

        private const val DESC_IMG =
            "https://www.device-gallery.example/upload/product/202104291151285919.jpg"

        /**
         * Opens this screen from the given activity. The screen reads its product data from
         * ConfigInfoHolder, not from the intent.
         */
        fun skip(activity: Activity) {
            activity.startActivity(
                Intent(activity, ProductDescriptionActivity::class.java).apply {
                    bundleOf()
                }
            )
        }
    }


    override fun initialize() {
        super.initialize()
        findViewById<View>(R.id.action_next_step).setOnClickListener {
            dispatchConfigWiFi()
        }
        // A null bean or category falls to the else branch. The title and description are then
        // left unset here and the Bluetooth check is skipped.
        when (ConfigInfoHolder.productCategory?.type) {
            AppType.WaterHeater,
            AppType.Empty -> {
                initTitles {
                    text = "配网说明"
                }
                // One water-heater model, matched by its product code, gets a fixed button-press
                // hint in place of the string resource. Any result other than true selects the
                // resource.
                refreshDesc(
                    if (AppType.isWaterHeaterForGQ_13_16F4AFEX(ConfigInfoHolder.productBean?.code ?: "") == true) {
                        "长按「水量设定」+「节能」按钮3秒进入配网模式。"
                    } else {
                        getString(R.string.config_desc_tips_01)//配网说明
                    }
                )
                checkBle()
            }
            // The stove also runs checkBle, even though its next step is the Wi-Fi screen.
            AppType.HeatingStove -> {
                initTitles {
                    text = "打开设备WiFi"
                }
                refreshDesc(
                    getString(R.string.config_desc_tips)//配网说明
                )
                checkBle()
            }
            AppType.ElectHeater -> {
                initTitles {
                    text = "配网说明"
                }
                refreshDesc(
                    getString(R.string.config_desc_tips_02)//配网说明
                )
                checkBle()
            }
            AppType.SPlusHeater -> {
                initTitles {
                    text = "配网说明"
                }
                refreshDesc(
                    getString(R.string.config_desc_tips_02)//配网说明
                )
                checkBle()
            }
            else -> {
            }
        }
        // 加载产品图片
        initProductIcon()
    }

    /**
     * A missing or empty image URL hides the image view and shows the error view. Otherwise the
     * views are swapped, and Glide fills the image view, showing device_image_fail while loading
     * and on failure.
     */
    private fun initProductIcon() {
        val imgUrl = ConfigInfoHolder.productBean?.image ?: ""
        if (imgUrl.isEmpty()) {
            findViewById<ImageView>(R.id.iv_ble_state).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_error).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_ble_state).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_error).visibility = View.GONE
            // RESOURCE caches the decoded image on disk rather than the raw download.
            val options: RequestOptions = RequestOptions()
                .placeholder(R.drawable.device_image_fail)// 占位图
                .error(R.drawable.device_image_fail)// 错误图
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE) // 磁盘缓存策略
            // Because the request is tied to applicationContext, it is not cancelled when this
            // activity is destroyed.
            Glide.with(applicationContext)
                .load(imgUrl)
                .apply(options)
                .into(findViewById<ImageView>(R.id.iv_ble_state))
        }
    }

    /**
     * Runs in lifecycleScope, so it stops if the activity is destroyed during the 100 ms wait. It
     * turns Bluetooth on only when an adapter exists, is off and BLUETOOTH_CONNECT is granted.
     * Otherwise it returns without asking for the permission.
     */
    private fun checkBle() {
        lifecycleScope.launch {
            delay(100)
            // 设备不支持蓝牙时没有可开启的适配器
            val adapter = BluetoothAdapter.getDefaultAdapter() ?: return@launch
            if (!adapter.isEnabled) {
                if (ActivityCompat.checkSelfPermission(
                        this@ProductDescriptionActivity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return@launch
                } else {
                    adapter.enable()
                }
            }
        }
    }

    private fun dispatchConfigWiFi() {
        // Saves three log entries before routing: the tap, then the bean and category (blank when
        // null), then the type, which reads "null" when there is no category.
        LogUtil.saveConfig("配网说明-下一步 @[ProductDescriptionActivity:dispatchConfigWiFi]")//日志埋点
        LogUtil.saveConfig("配网信息:" + "${ConfigInfoHolder.productBean ?: ""} / ${ConfigInfoHolder.productCategory ?: ""}")//日志埋点
        LogUtil.saveConfig(ConfigInfoHolder.productCategory?.type.toString())//日志埋点
        // These are the same types handled in initialize(). Any other type makes the button do
        // nothing. The stove is put on the Wi-Fi through its own Wi-Fi ("打开设备WiFi", ESP-touch);
        // the others over Bluetooth.
        when (ConfigInfoHolder.productCategory?.type) {
            AppType.HeatingStove -> WiFiActivity.skip(this)
            AppType.WaterHeater,
            AppType.Empty,
            AppType.ElectHeater,
            AppType.SPlusHeater -> BleActivity.jump(this)
            else -> {

            }
        }
    }

    /**
     * Each handled branch of initialize() calls this once to fill tv_ble_state.
     */
    private fun refreshDesc(desc: String) {
        findViewById<TextView>(R.id.tv_ble_state).text = desc
    }
}
