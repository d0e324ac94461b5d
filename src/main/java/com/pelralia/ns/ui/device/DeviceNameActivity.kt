/*
 * Renames a device: the launching intent supplies a product key and, for stoves, a name, mac and
 * type; initialize resolves a Product and its device, prefills the field, and on tapping the right
 * title text sends EditNameWithProduct to DeviceNameViewModel. The editNameByMacAndName result
 * shows loading while running, toasts failures, and on a true result writes the name into the
 * holder matching the product before finishing. If no device resolves, initialize stops before any
 * of this is wired.
 */
package com.pelralia.ns.ui.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.widget.doAfterTextChanged
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.consumeWhenCreated
import com.pelralia.ns.base.getDisplayMsg
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.data.usecase.device.EditDeviceNameParam
import com.pelralia.ns.ui.common.initTitlesWithRightText
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.stove.StoveMoreActivity
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DeviceNameViewModel

class DeviceNameActivity(res: Int = R.layout.activity_device_name) : BaseActivity(res) {

    /**
     * Holds the DEVICE_TYPE extra; only the stove value makes updateName read the name from the
     * extras instead of CurrentDeviceManager.
     */
    private var mType: String = ""

    companion object {
        private const val NAME = "_name_"
        private const val MAC = "_mac_"

        // 存放device type的key
        private const val DEVICE_TYPE = "_device_type"
        private const val DEVICE_TYPE_STOVE = "stove"

        /**
         * A non-activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is added there; a
         * null bundle simply launches without extras.
         */
        fun jump(context: Context, productKey: String) {
            val bundle = StoveMoreActivity.createBundle(productKey)
            if (context is Activity) {
                val intent = Intent(context, DeviceNameActivity::class.java)
                bundle?.let {
                    intent.putExtras(it)
                }
                context.startActivity(intent)
            } else {
                val intent = Intent(context, DeviceNameActivity::class.java)
                bundle?.let {
                    intent.putExtras(it)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        // 灶具使用 附带名称、mac与设备类型
        fun jumpFromStoveBundle(name: String, mac: String, productKey: String): Bundle? {
            // Adding the stove type and mac here is what lets initialize prefill from NAME and
            // lets the products that read MAC from extras find it.
            return StoveMoreActivity.createBundle(productKey) {
                arrayOf(
                    NAME to name,
                    MAC to mac,
                    DEVICE_TYPE to DEVICE_TYPE_STOVE
                )
            }
        }
    }

    /**
     * Set only after a device resolves; the result callback switches on it, so it is always
     * assigned before a save can be sent.
     */
    lateinit var _product: Product<*>

    internal val viewModel by viewModels<DeviceNameViewModel>()
    override fun initialize() {
        super.initialize()
        mType = intent?.extras?.getString(DEVICE_TYPE) ?: ""
        val productKey = StoveMoreActivity.tryGetProductKey(intent?.extras) ?: ""
        val product = Product.from(productKey)
        // With no device the method returns early, leaving no listeners, no observer and _product
        // uninitialised.
        val device = StoveMoreActivity.tryGetDevice(product) ?: return
        _product = product
        val ivClear = findViewById<View>(R.id.iv_clear)
        val editName = findViewById<EditText>(R.id.device_name)
        ivClear.setOnClickListener {
            editName.setText("")
        }
        // Keeps the clear icon and the complete button in step with the text: when it is cleared,
        // the icon hides and the button is disabled at alpha 0.5.
        editName.doAfterTextChanged {
            it ?: return@doAfterTextChanged
            ivClear.visibility = if (it.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            val tvRight = findViewById<TextView>(R.id.tv_right)
            tvRight.isEnabled = it.isNotEmpty()
            tvRight.alpha = if (it.isNotEmpty()) 1f else 0.5f
        }
        initTitlesWithRightText({
            text = context.getString(R.string.device_name)
        }, {
            text = context.getString(R.string.complete)
        }, {
            LogUtil.e("back...", "cccc")
            finish()
        }, {
            // An empty name is ignored silently; length counts characters, so 30 passes while 31
            // only shows the too-long toast.
            if (editName.length() == 0) {
                return@initTitlesWithRightText
            }
            if (editName.length() > 30) {
                toast("名称太长")
                return@initTitlesWithRightText
            }
            val name = editName.text.toString()
            // Some products take the mac from the resolved device, others from the MAC extra,
            // which becomes empty when the launcher (such as jump) did not supply one.
            val mac = when (product) {
                BaiduHeaterProduct -> device.mac
                Product.EMPTY -> device.mac
                ElectHeaterProduct -> intent?.extras?.getString(MAC).orEmpty()
                SelfHeaterProduct -> device.mac
                SelfStoveProduct -> intent?.extras?.getString(MAC).orEmpty()
                SelfStoveTuoBangProduct -> intent?.extras?.getString(MAC).orEmpty()
                SPlusHeaterProduct -> intent?.extras?.getString(MAC).orEmpty()
            }
            viewModel.sendIntent(DeviceNameViewModel.Intent.EditNameWithProduct(mac, name, product))
        })
        // Prefilling after the text listener is attached makes the clear icon and button state
        // match the initial name.
        updateName(editName)

        viewModel.editNameByMacAndName.consumeWhenCreated(this) {
            onSuccess {
                // A false result leaves the screen open and shows nothing.
                if (it.data) {
                    val param = it.param as? EditDeviceNameParam
                    // 名称
                    val name = param?.name ?: ""
                    // Each product updates the holder its own screens read; EMPTY updates nothing
                    // but still finishes.
                    when (_product) {
                        BaiduHeaterProduct -> {
                            CurrentDeviceManager.updateCurrentDeviceName(name)
                        }
                        Product.EMPTY -> {

                        }
                        ElectHeaterProduct -> {
                            DeviceStore.current.updateDeviceName(name)
                        }
                        SelfHeaterProduct -> {
                            CurrentDeviceManager.updateCurrentDeviceName(name)
                        }
                        SelfStoveProduct -> {
                            StoveViewModel.currentStoveDeviceX.updateDeviceName(name)
                        }
                        SelfStoveTuoBangProduct -> {
                            StoveViewModel.currentStoveDeviceX.updateDeviceName(name)
                        }
                        SPlusHeaterProduct -> {
                            DeviceStore.current.updateDeviceName(name)
                        }
                    }

                    finish()
                }
            }
            onStart {
                showLoading()
            }
            onCompleted {
                dismissLoading()
            }
            onFail {
                toast(it.getDisplayMsg())
            }
        }
    }

    private fun updateName(editName: EditText) {
        if (mType == DEVICE_TYPE_STOVE) {
            val mac = intent?.extras?.getString(MAC)
            val name = intent?.extras?.getString(NAME).orEmpty()
            editName.setText(name)
        } else {
            // Non-stove launches prefill from CurrentDeviceManager.requestDevice() rather than
            // from the device resolved in initialize.
            editName.setText(CurrentDeviceManager.requestDevice().nickName)
        }
    }

}
