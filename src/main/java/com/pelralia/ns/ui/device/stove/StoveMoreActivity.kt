/*
 * Builds the "more" settings screen for stove and heater devices. It reads a product key from the
 * launch extras, finds the current device for that product in one of the shared stores, and stops
 * early if there is none. It then shows or hides rows by product and ties each row's click flow to
 * a navigation or dialog action. It also watches the view model for OTA version state and delete
 * results, and the product's device flow for the shown name. Row actions are Flow/FlowCollector
 * decorators: collecting a wrapped click flow runs the action, then passes Unit downstream.
 */
package com.pelralia.ns.ui.device.stove

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.data.model.isE1
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DeviceMoreViewModel
import com.pelralia.ns.wediget.BottomSheetDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import com.pelralia.ns.ui.device.DeviceNameActivity
import com.pelralia.ns.ui.device.DeviceInfoActivity
import com.pelralia.ns.data.module.mqtt.debugPointForDeleteOffLineCheck
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.ui.WebActivity
import com.pelralia.ns.wediget.createBottomConfirmDialog
import com.pelralia.ns.App
import com.pelralia.ns.base.displayMsg

/**
 * Expects its extras to hold the product key written by createBundle; jump builds them for callers
 * that only have a Context.
 */
class StoveMoreActivity(resId: Int = R.layout.activity_stove_more) : BaseActivity(resId) {

    /**
     * Shared by several parts of the screen: the delete dialog sends DeleteDevice, loadData sends
     * LoadOtaStove, the deleteFlow callbacks react to results, and the OTA collector reads its
     * state.
     */
    private val viewModel: DeviceMoreViewModel by viewModels()

    /**
     * Holds the last delete confirmation shown, so a later click and both dialog buttons can
     * dismiss it; it is replaced on every delete click.
     */
    private var deleteDialog: BottomSheetDialog? = null

    /**
     * Assigned in initialize only after a device is found; loadData checks isInitialized before
     * reading it, and HelpClickCollector is only wired after the assignment.
     */
    private lateinit var product: Product<*>

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. The result callback is empty, so the shown name changes only
     * through the device flows collected at the end of initialize.
     */
    private val editNameActivityResultContract =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        }

    override fun initialize() {
        super.initialize()

        initTitles {
        }

        // A missing extras bundle or missing key falls back to an empty key, which is still passed
        // to Product.from.
        val productKey = tryGetProductKey(intent?.extras) ?: ""
        val product = Product.from(productKey)
        // This calls the member tryGetDevice, which returns a StoveDevice and takes precedence
        // over the companion function with the same parameter. If it or its device is null,
        // initialize returns here, leaving product unset and attaching no click or state
        // collectors.
        val deviceRepeatable = tryGetDevice(product) ?: return
        val device = deviceRepeatable.device ?: return

        // Set only after both null checks pass.
        this.product = product

        val nickName = device.nickName
        val mac = device.mac

        LogUtil.i("product :$product", "_StoveMoreActivity_")
        // ===========分别适配=============
        // 界面是否可见 相关字段
        if (product == SelfHeaterProduct || product == Product.EMPTY || product == BaiduHeaterProduct) {
            LogUtil.w("此页面不支持 见[DeviceMoreActivity]", "StoveMoreActivity")
        } else if (product == SelfStoveProduct || product == SelfStoveTuoBangProduct) {
            //自研燃热 和 自研燃热拖棒

            findViewById<View>(R.id.content_02_01).visibility = View.GONE
            findViewById<View>(R.id.content_02_01_end).visibility = View.GONE

            findViewById<View>(R.id.content_02).visibility = View.VISIBLE
            findViewById<View>(R.id.content_02_end).visibility = View.VISIBLE
        } else if (product == ElectHeaterProduct) {
            // 电热
            findViewById<View>(R.id.content_02_01).visibility = View.VISIBLE
            findViewById<View>(R.id.content_02_01_end).visibility = View.VISIBLE

            findViewById<View>(R.id.content_02).visibility = View.GONE
            findViewById<View>(R.id.content_02_end).visibility = View.GONE
        } else if (product == SPlusHeaterProduct) {
            // 燃热+
            findViewById<View>(R.id.content_02_01).visibility = View.VISIBLE
            findViewById<View>(R.id.content_02_01_end).visibility = View.VISIBLE

            findViewById<View>(R.id.content_02).visibility = View.GONE
            findViewById<View>(R.id.content_02_end).visibility = View.GONE
        }

        // 设备信息 设备图标 设备名称相关
        findViewById<View>(R.id.content_01)
            .clicksBlock()
            .onClickFlow1(this, nickName, mac, productKey)
            .launchIn(lifecycleScope)

        // Every row follows the same chain: clicksBlock turns the view into a click flow,
        // onClickFlowN adds the row's action, and launchIn collects it in lifecycleScope until the
        // activity is destroyed.
        findViewById<View>(R.id.content_02)
            .clicksBlock()
            .onClickFlow2(this, productKey)
            .launchIn(lifecycleScope)

        findViewById<View>(R.id.content_02_01)
            .clicksBlock()
            .onClickFlow3(this, productKey)
            .launchIn(lifecycleScope)

        //用户设置-E1
        if (device.isE1()) {
            // The user-settings row and its divider are shown, and the row gets a click handler,
            // only for E1 devices; otherwise both keep their layout visibility and no handler is
            // attached.
            findViewById<View>(R.id.content_user_setting).visibility = View.VISIBLE
            findViewById<View>(R.id.content_user_setting_line).visibility = View.VISIBLE
            findViewById<View>(R.id.content_user_setting)
                .clicksBlock()
                .onClickFlow4(this, productKey, device)
                .launchIn(lifecycleScope)
        }

        // The firmware row opens the OTA page; its tv_right_0103 text is filled by the OTA state
        // collector further down.
        findViewById<View>(R.id.content_0103)
            .clicksBlock()
            .onClickFlow5(this, productKey)
            .launchIn(lifecycleScope)

        // The help row opens the web help page for the product resolved above.
        findViewById<View>(R.id.content_0201)
            .clicksBlock()
            .onClickFlow6(this)
            .launchIn(lifecycleScope)

        // 删除
        findViewById<View>(R.id.content_delete)
            .clicksBlock()
            .onClickFlow7(this, device)
            .launchIn(lifecycleScope)

        // Maps delete results to the UI: success with true goes to the main screen, failure shows
        // a toast, start does nothing, and completion dismisses the loading indicator.
        viewModel.deleteFlow.consumeWhenResumed(this) {
            this.onSuccess(deleteSuccessAction(this@StoveMoreActivity))
            this.onFail(deleteFailAction(this@StoveMoreActivity))
            this.onStart(deleteStartAction)
            this.onCompleted(deleteCompletedAction(this@StoveMoreActivity))
        }

        // 监听 最新的 ota版本 并刷新UI
        viewModel.state
            .flowWithLifecycle(lifecycle)
            .onEach { state ->
                if (state == null) return@onEach
                // Errors while finding the view or setting its text are caught and printed, so one
                // bad state does not end the collector for later states.
                try {
                    val tv_right_0103 = findViewById<TextView>(R.id.tv_right_0103)
                    // Latest shows the version number in grey; Upgrade shows the new-version
                    // prompt in the app's red; any other case leaves the text as it was.
                    when (val data = state.otaData) {
                        is OtaData.Latest -> {
                            tv_right_0103!!.text = data.version
                            tv_right_0103.setTextColor(resources.getColor(R.color.text_666666))
                        }
                        is OtaData.Upgrade -> {
                            tv_right_0103!!.text = "发现新版本"
                            tv_right_0103.setTextColor(resources.getColor(R.color.color_red_app))
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            .launchIn(lifecycleScope)

        // 按产品监听当前设备 刷新设备名称
        when (product) {
            // Only electric heaters and the self-developed stoves keep the name row in sync;
            // SPlusHeaterProduct and all other products fall to else and keep the layout's text.
            ElectHeaterProduct -> {
                DeviceStore.current.currentStoveDeviceFlow
                    .flowWithLifecycle(lifecycle)
                    .onEach { state ->
                        val tv_device_name_value = findViewById<TextView>(R.id.tv_device_name_value)
                        // A null state.data or device gives an empty name, so the row is cleared
                        // rather than left with old text.
                        val deviceName = state.data?.device?.run {
                            getDisplayName()
                        } ?: ""
                        tv_device_name_value!!.text = deviceName
                    }
                    .launchIn(lifecycleScope)
            }
            SelfStoveProduct, SelfStoveTuoBangProduct -> {
                // 自研制燃热器类
                StoveViewModel.currentStoveDeviceX
                    .currentStoveDeviceFlow
                    .flowWithLifecycle(lifecycle)
                    .onEach { state ->
                        val tv_device_name_value = findViewById<TextView>(R.id.tv_device_name_value)
                        val deviceName = state.data?.device?.run {
                            getDisplayName()
                        } ?: ""
                        tv_device_name_value!!.text = deviceName
                    }
                    .launchIn(lifecycleScope)
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the OTA page, so the version row is
        // requested again each time.
        loadData()
    }

    /**
     * 加载OTA版本显示
     */
    private fun loadData() = lifecycleScope.launch {
        // Waits 100 ms before reading the current device and sending the request; the coroutine is
        // cancelled along with lifecycleScope.
        delay(100)
        // 没有设备时 initialize 提前返回 product 未赋值
        if (!this@StoveMoreActivity::product.isInitialized) return@launch
        // Uses the member tryGetDevice, so the request carries the StoveDevice wrapper rather than
        // only its Device.
        val repeatable = tryGetDevice(this@StoveMoreActivity.product) ?: return@launch
        // 用当前设备发请求获取 最新版本号
        viewModel.sendIntent(DeviceMoreViewModel.Intent.LoadOtaStove(repeatable))
    }

    /**
     * Finds the current StoveDevice in the store for the product family. Self-developed stoves
     * read StoveViewModel.currentStoveDeviceX; electric and SPlus heaters read
     * DeviceStore.current. The other products give null, which makes initialize stop early.
     */
    private fun tryGetDevice(p: Product<*>): StoveDevice? {
        return when (p) {
            SelfStoveTuoBangProduct -> {
                StoveViewModel.currentStoveDeviceX.currentStoveDevice
            }
            ElectHeaterProduct -> {
                DeviceStore.current.currentStoveDevice
            }
            SPlusHeaterProduct -> {
                DeviceStore.current.currentStoveDevice
            }
            BaiduHeaterProduct -> {
                null
            }
            SelfHeaterProduct -> {
                null
            }
            Product.EMPTY -> {
                null
            }
            SelfStoveProduct -> {
                StoveViewModel.currentStoveDeviceX.currentStoveDevice
            }
        }
    }

    // ------
    // Row clicks and delete callbacks of initialize; they are built from the classes below.
    // ------
    private fun View.clicksBlock(): Flow<Unit> = clicks()

    /**
     * Each onClickFlowN looks its row up again by id and wraps the click flow it is called on with
     * the matching decorator.
     */
    private fun Flow<Unit>.onClickFlow1(activity: StoveMoreActivity, name: String, mac: String, productKey: String) =
        initializeClicks1(activity.findViewById<View>(R.id.content_01), activity, name, mac, productKey)

    private fun Flow<Unit>.onClickFlow2(activity: StoveMoreActivity, productKey: String) =
        initializeClicks2(activity.findViewById<View>(R.id.content_02), activity, productKey)

    private fun Flow<Unit>.onClickFlow3(activity: StoveMoreActivity, productKey: String) =
        initializeClicks3(activity.findViewById<View>(R.id.content_02_01), activity, productKey)

    private fun Flow<Unit>.onClickFlow4(activity: StoveMoreActivity, productKey: String, device: Device) =
        initializeClicks4(activity.findViewById<View>(R.id.content_user_setting), activity, productKey, device)

    private fun Flow<Unit>.onClickFlow5(activity: StoveMoreActivity, productKey: String) =
        initializeClicks5(activity.findViewById<View>(R.id.content_0103), activity, productKey)

    private fun Flow<Unit>.onClickFlow6(activity: StoveMoreActivity): Flow<Unit> =
        HelpClickFlow(this, activity.findViewById<View>(R.id.content_0201), activity)

    private fun Flow<Unit>.onClickFlow7(activity: StoveMoreActivity, device: Device): Flow<Unit> =
        DeleteClickFlow(this, activity.findViewById<View>(R.id.content_delete), activity, device)

    /**
     * These factories give the consumeWhenResumed block one handler per ActionState; the success,
     * fail and completed handlers keep the activity to reach navigation, toast and dismissLoading.
     */
    private fun deleteSuccessAction(activity: StoveMoreActivity): (ActionState.Success<Boolean>) -> Unit = OnDeleteSuccess(activity)

    private fun deleteFailAction(activity: StoveMoreActivity): (ActionState.Fail) -> Unit = OnDeleteFail(activity)

    private val deleteStartAction: (ActionState.Start) -> Unit = OnDeleteStart

    private fun deleteCompletedAction(activity: StoveMoreActivity): (ActionState.Completed) -> Unit = OnDeleteCompleted(activity)

    companion object {

        // Extras key written by createBundle and read by tryGetProductKey.
        private const val PRODUCT = "_product_key"

        @JvmStatic
        fun createBundle(productKey: String, block: (() -> Array<Pair<String, Any?>>)? = null): Bundle {
            val pair = PRODUCT to productKey
            return if (block != null) bundleOf(
                *block.invoke(), pair
            ) else bundleOf(pair)
        }

        @JvmStatic
        fun tryGetProductKey(bundle: Bundle?): String? {
            // Returns null when the bundle is null or does not contain the key.
            return bundle?.getString(PRODUCT)
        }

        @JvmStatic
        fun tryGetDevice(p: Product<*>): Device? {
            return when (p) {
                BaiduHeaterProduct -> CurrentDeviceManager.currentDevice.value
                Product.EMPTY -> null
                ElectHeaterProduct -> {
                    DeviceStore.current.currentStoveDevice?.device
                }
                SelfHeaterProduct -> CurrentDeviceManager.currentDevice.value
                SelfStoveProduct -> {
                    StoveViewModel.currentStoveDeviceX.currentStoveDevice?.device
                }
                SelfStoveTuoBangProduct -> {
                    StoveViewModel.currentStoveDeviceX.currentStoveDevice?.device
                }
                SPlusHeaterProduct -> {
                    DeviceStore.current.currentStoveDevice?.device
                }
            }
        }

        @JvmStatic
        fun tryGetStoreDevice(p: Product<*>): StoveDevice? {
            return when (p) {
                BaiduHeaterProduct -> null
                Product.EMPTY -> null
                ElectHeaterProduct -> {
                    DeviceStore.current.currentStoveDevice
                }
                SelfHeaterProduct -> null
                SelfStoveProduct -> {
                    StoveViewModel.currentStoveDeviceX.currentStoveDevice
                }
                SelfStoveTuoBangProduct -> {
                    StoveViewModel.currentStoveDeviceX.currentStoveDevice
                }
                SPlusHeaterProduct -> {
                    DeviceStore.current.currentStoveDevice
                }
            }
        }

        fun jump(context: Context, productKey: String) {
            val bundle = createBundle(productKey)
            // A non-Activity context has no task to join, so that intent gets
            // FLAG_ACTIVITY_NEW_TASK; started from an Activity, the new screen joins the caller's
            // task.
            if (context is Activity) {
                Intent(context, StoveMoreActivity::class.java)
                    .apply {
                        putExtras(bundle)
                    }.let {
                        context.startActivity(it)
                    }
            } else {
                Intent(context, StoveMoreActivity::class.java)
                    .apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtras(bundle)
                    }.let { intent ->
                        context.startActivity(intent)
                    }
            }
        }

    }

    /**
     * Flow decorator: collecting it collects the upstream clicks with a collector that opens the
     * rename screen and then passes Unit on.
     */
    fun Flow<Unit>.initializeClicks1(
        view: View, activity:StoveMoreActivity,name:String,mac:String,productKey:String
    ) = object : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            this@initializeClicks1.collect(
                collector.initializeClicks1(view, activity,name,mac,productKey)
            )
        }
    }

    fun FlowCollector<Unit>.initializeClicks1(
        view: View,
        activity: StoveMoreActivity,
        name:String,mac:String,productKey:String
    ) = object : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // Starts DeviceNameActivity through the registered launcher, passing the nick name,
            // mac and product key captured when initialize ran.
            activity.editNameActivityResultContract.launch(Intent(activity,DeviceNameActivity::class.java).apply {
                putExtras(DeviceNameActivity.jumpFromStoveBundle(name,mac,productKey))
            })
            // The click is passed downstream only after the launch call returns; every decorator
            // in this class keeps this action-then-emit order.
            this@initializeClicks1.emit(Unit)
        }
    }

    /**
     * Same decorator shape as initializeClicks1, wrapping the collector so that each click opens
     * the service-time page.
     */
    fun Flow<Unit>.initializeClicks2(
        view: View, activity:StoveMoreActivity,productKey:String
    ) = object : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            this@initializeClicks2.collect(
                collector.initializeClicks2(view, activity,productKey)
            )
        }
    }

    fun FlowCollector<Unit>.initializeClicks2(
        view: View,
        activity: StoveMoreActivity,
        productKey:String
    ) = object : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            StoveServiceTimeActivity.jump(activity,productKey)
            this@initializeClicks2.emit(Unit)
        }
    }

    /**
     * Same decorator shape; each click opens DeviceInfoActivity for the product key.
     */
    fun Flow<Unit>.initializeClicks3(
        view: View, activity:StoveMoreActivity,productKey:String
    ) = object : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            this@initializeClicks3.collect(
                collector.initializeClicks3(view, activity,productKey)
            )
        }
    }

    fun FlowCollector<Unit>.initializeClicks3(
        view: View,
        activity: StoveMoreActivity,
        productKey:String
    ) = object : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            DeviceInfoActivity.jump(activity,productKey)
            this@initializeClicks3.emit(Unit)
        }
    }

    fun Flow<Unit>.initializeClicks4(
        view: View, activity:StoveMoreActivity,productKey:String,device:Device
    ) = object : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            this@initializeClicks4.collect(
                collector.initializeClicks4(
                    view,
                    activity,
                    productKey,
                    device
                )
            )
        }
    }

    fun FlowCollector<Unit>.initializeClicks4(
        view: View,
        activity: StoveMoreActivity,
        productKey:String,
        device:Device
    ) = object : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // Asks debugPointForDeleteOffLineCheck with the two check objects; a true result shows
            // the offline toast instead of opening user settings, and the click is passed on in
            // both cases.
            val check = debugPointForDeleteOffLineCheck(CheckFalse(), CheckDeviceOffline(device))
            if(check) activity.toast("设备离线，无法操作")
            else UserSettingActivity.jump(activity,productKey)
            this@initializeClicks4.emit(Unit)
        }
    }

    fun Flow<Unit>.initializeClicks5(
        view: View, activity:StoveMoreActivity,productKey:String
    ) = object : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            this@initializeClicks5.collect(
                collector.initializeClicks5(view, activity, productKey)
            )
        }
    }

    fun FlowCollector<Unit>.initializeClicks5(
        view: View,
        activity: StoveMoreActivity,
        productKey:String
    ) = object : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // Opens the OTA page with AppType.HeatingStove for every product that reaches this
            // screen, along with its product key.
            StoveOTAActivity.jump(activity, AppType.HeatingStove, productKey)
            this@initializeClicks5.emit(Unit)
        }
    }

    /**
     * Class form of the same decorator pattern: it keeps the upstream click flow and wraps each
     * downstream collector in HelpClickCollector.
     */
    class HelpClickFlow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveMoreActivity
    ) : Flow<Unit> {

        override suspend fun collect(collector: FlowCollector<Unit>) {
            flow.collect(
                HelpClickCollector(
                    collector = collector,
                    view = view,
                    activity = activity
                )
            )
        }
    }

    class HelpClickCollector(
        private val collector: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveMoreActivity
    ) : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // Reads activity.product when the click happens.
            WebActivity.jumpForHelp(activity, activity.product)
            collector.emit(value)
        }
    }

    /**
     * Keeps the upstream click flow and the device captured in initialize, and wraps each
     * collector so that a click opens the delete confirmation.
     */
    class DeleteClickFlow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveMoreActivity,
        private val device: Device
    ) : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            flow.collect(
                DeleteClickCollector(
                    collector = collector,
                    view = view,
                    activity = activity,
                    device = device
                )
            )
        }
    }

    class DeleteClickCollector(
        private val collector: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveMoreActivity,
        private val device: Device
    ) : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // Dismisses any dialog left from an earlier click so that only one confirmation is
            // tracked in deleteDialog.
            activity.deleteDialog?.dismiss()

            val dialog = createBottomConfirmDialog(
                "删除后将不可通过App控制设备，确认删除？",
                "确认删除", {
                    // Sends the delete request; progress and result come back through
                    // viewModel.deleteFlow and are handled by the On* callbacks below.
                    activity.viewModel.sendIntent(DeviceMoreViewModel.Intent.DeleteDevice(device))
                    activity.deleteDialog?.dismiss()
                }, "取消", {
                    activity.deleteDialog?.dismiss()
                }
            )
            dialog.show(activity.supportFragmentManager, "bottomDialog")
            // Stored after show so that both button lambdas, which run later, can dismiss this
            // dialog through the field.
            activity.deleteDialog = dialog
            collector.emit(value)
        }
    }

    class OnDeleteSuccess(
        private val activity: StoveMoreActivity
    ) : (ActionState.Success<Boolean>) -> Unit {
        override operator fun invoke(it: ActionState.Success<Boolean>) {
            // Goes to the main screen only when the delete returned true; false leaves the user on
            // this page with no message.
            if (it.data) {
                App.toMain(activity)
            }
        }
    }

    class OnDeleteFail(
        private val activity: StoveMoreActivity
    ) : (ActionState.Fail) -> Unit {
        override operator fun invoke(it: ActionState.Fail) {
            // Shows the failure's display message as a toast; the page stays open so the user can
            // try again.
            activity.toast(it.displayMsg)
        }
    }

    /**
     * Stateless no-op for the start state, so a single object is shared instead of a per-activity
     * instance.
     */
    object OnDeleteStart : (ActionState.Start) -> Unit {
        override operator fun invoke(it: ActionState.Start) {
        }
    }

    class OnDeleteCompleted(
        private val activity: StoveMoreActivity
    ) : (ActionState.Completed) -> Unit {
        override operator fun invoke(it: ActionState.Completed) {
            // Hides the loading indicator when the completed state arrives.
            activity.dismissLoading()
        }
    }
}
