/*
 * Shows the user's devices in a two-column grid with pull-to-refresh, and sends a tapped device to
 * its control panel. Each resume starts a refresh, and the refresh's data loader sends DeviceList
 * to DeviceViewModel. deviceFlow then fills DeviceAdapter and closes the refresh indicator. A tap
 * does not open a panel straight away: checkBeforeJump sends a Check intent, and only a successful
 * Normal result for a device request reaches jump2Device, which picks the activity by app type.
 * The refresh control is created with the view and released in onDestroyView.
 */
package com.pelralia.ns.ui.device

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.swipe.SmartSwipeRefresh
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.consumeWhenCreated
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.CheckProductRequest
import com.pelralia.ns.data.model.CheckProductResult
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.ui.cookmenu.CookMenuWebViewActivity
import com.pelralia.ns.ui.device.adapter.DeviceAdapter
import com.pelralia.ns.ui.device.elect.ElectHeatingActivity
import com.pelralia.ns.ui.device.splus.SPlusHeatingActivity
import com.pelralia.ns.ui.device.stove.StoveActivity
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.vm.CheckProductViewModel
import com.pelralia.ns.ui.device.vm.DeviceViewModel
import com.pelralia.ns.ui.product.ProductActivity
import com.pelralia.ns.compose.useCompose
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * 设备列表
 */
class DeviceFragment(
    @LayoutRes resId: Int = R.layout.fragment_main_device,
) : BaseFragment(resId) {

    companion object {
        fun newInstance(): DeviceFragment {
            val fragment = DeviceFragment()
            // Arguments are set to an empty bundle; nothing in this class reads them.
            val args = bundleOf()
            fragment.arguments = args
            return fragment
        }

        /**
         * One instance is shared by every fragment, which works because it holds no state. Each
         * cell gets 40 px left and right and 20 px above and below, so neighbouring columns end up
         * 80 px apart and rows 40 px apart.
         */
        private val deviceItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = 40
                outRect.top = 20
                outRect.right = 40
                outRect.bottom = 20
            }
        }

        /**
         * Chooses the panel activity from the device's app type and passes fromMessage through
         * unchanged. WaterHeater and Empty both open DevicePanelProduct02Activity. The stove,
         * electric and s-plus heaters wrap the device in StoveDevice first. Any other type opens
         * nothing. It needs only a Context, so it can be called without this fragment.
         */
        fun jump2Device(context: Context, device: Device, fromMessage: Boolean = false) {
            val type = device.appType()
            LogUtil.i("type:$type", tag = "DeviceFragment")
            when (type) {
                AppType.HeatingStove -> {
                    LogUtil.i("to 采暖炉", tag = "DeviceFragment")
                    StoveActivity.jump(context, device = StoveDevice(device), fromMessage)
                }
                AppType.WaterHeater -> {
                    LogUtil.i("to 自有热水器", tag = "DeviceFragment")
                    DevicePanelProduct02Activity.jump(context, device = device, fromMessage)
                }
                AppType.Empty -> {
                    LogUtil.i("to 自有热水器", tag = "DeviceFragment")
                    DevicePanelProduct02Activity.jump(context, device = device, fromMessage)
                }
                AppType.ElectHeater -> {
                    LogUtil.i("to 电热水器", tag = "DeviceFragment")
                    ElectHeatingActivity.jump(context, device = StoveDevice(device), fromMessage)
                }
                AppType.SPlusHeater -> {
                    LogUtil.i("to s-plus热水器", tag = "DeviceFragment")
                    // the Compose page when the build uses Compose
                    if (useCompose) {
                        // skipToDeviceCompose is a suspend function, so it has to run inside a
                        // coroutine; MainScope runs it on the main thread without tying it to any
                        // fragment lifecycle.
                        MainScope().launch { skipToDeviceCompose(context, device, fromMessage) }
                    } else {
                        SPlusHeatingActivity.jump(context, device = StoveDevice(device), fromMessage)
                    }
                }
                else -> {
                }
            }
        }

    }

    private var mSmartSwipeRefresh: SmartSwipeRefresh? = null

    private val mDeviceViewModel: DeviceViewModel by viewModels()

    /**
     * The adapter starts empty, and rows arrive through setData when the device list loads. A tap
     * on a device goes through checkBeforeJump instead of opening the panel directly.
     */
    internal val mDeviceAdapter: DeviceAdapter by lazy {
        DeviceAdapter(
            emptyList(),
            addAction = {
                ProductActivity.skip(requireActivity())
            },
            cookMenuAction = {
                CookMenuWebViewActivity.jump(requireActivity())
            },
            onClick = { device ->
                checkBeforeJump(device)
            })
    }

    /**
     * Does not navigate by itself: it asks the check view model to validate the device, and the
     * answer comes back on effectCheckResultFlow, which initialize handles.
     */
    internal fun checkBeforeJump(device: Device) {
        mDeviceViewModel.checkProductViewModel.sendIntent(
            CheckProductViewModel.Intent.Check(CheckProductRequest.from(device))
        )
    }

    override fun initialize() {
        super.initialize()
        // Runs first so the adapter and the refresh control exist before either flow delivers data
        // or finishes loading.
        initRecyclerView()
        //检查产品结果
        mDeviceViewModel.checkProductViewModel.effectCheckResultFlow
            .flowWithLifecycle(lifecycle)
            .onEach { state ->
                when (state) {
                    // Start and Complete need no UI on this page; only Fail and Success act.
                    CheckProductViewModel.CheckEffect.Start -> Unit
                    CheckProductViewModel.CheckEffect.Complete -> Unit
                    is CheckProductViewModel.CheckEffect.Fail -> {
                        toast(state.msg)
                    }
                    is CheckProductViewModel.CheckEffect.Success -> {
                        when (val result = state.result) {
                            is CheckProductResult.Normal -> {
                                // Only a device request can be sent to a panel, so a product
                                // request is treated as a caller error and throws.
                                when (val req = result.request) {
                                    is CheckProductRequest.DeviceRequest -> {
                                        jump2Device(requireContext(),req.device)
                                    }
                                    is CheckProductRequest.ProductRequest -> {
                                        throw IllegalStateException(
                                            "调用错了吧！此页面req只能为DeviceRequest。${req}"
                                        )
                                    }
                                }
                            }
                            is CheckProductResult.Error -> {
                                // When the check succeeds but carries an Error result, the view
                                // model's alert is shown and no panel is opened.
                                CheckProductViewModel.alert(requireActivity(), result)
                            }
                        }
                    }
                }
            }
            .launchIn(lifecycleScope)

        // The device list arrives here after each refresh. Success replaces the adapter rows,
        // completion closes the refresh indicator, and failure changes nothing, so the current
        // list stays on screen.
        mDeviceViewModel.deviceFlow.consumeWhenCreated(this) {
            onSuccess { resp ->
                mDeviceAdapter.setData(resp.data)
            }
            onCompleted { onLoadComplete() }
            onFail { }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads the list by starting the pull-to-refresh after 100 ms. That calls
        // onRefresh and so sends DeviceList. The null check skips this when no refresh control
        // exists.
        lifecycleScope.launch {
            delay(100)
            mSmartSwipeRefresh?.startRefresh()
        }
    }

    private fun initRecyclerView() {
        // Does nothing if the view has not been created yet, and then mSmartSwipeRefresh stays
        // null.
        view?.let {
            val rv: RecyclerView = it.findViewById(R.id.rv_product)
            // Two columns, matching the spacing set in deviceItemDecoration.
            val lm = GridLayoutManager(requireContext(), 2)
            rv.layoutManager = lm
            rv.addItemDecoration(deviceItemDecoration)
            rv.adapter = mDeviceAdapter

            val ssr = SmartSwipeRefresh.drawerMode(it.findViewById(R.id.rv_product), false)
                .setDataLoader(object : SmartSwipeRefresh.SmartSwipeRefreshDataLoader {
                    override fun onRefresh(ssr: SmartSwipeRefresh) {
                        mDeviceViewModel.sendIntent(DeviceViewModel.Intent.DeviceList)
                    }

                    override fun onLoadMore(ssr: SmartSwipeRefresh) {}
                })
            mSmartSwipeRefresh = ssr
            // Only pull-down refresh is used, which is why onLoadMore is left empty.
            ssr.disableLoadMore()
            it.findViewById<View>(R.id.cook_menu).setOnClickListener {
                CookMenuWebViewActivity.jump(requireActivity())
            }
        }
    }

    internal fun onLoadComplete() {
        mSmartSwipeRefresh?.finished(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the loader and the reference, so the refresh control bound to the destroyed view
        // is not held and is not started by a later onResume.
        mSmartSwipeRefresh?.setDataLoader(null)
        mSmartSwipeRefresh = null
    }
}
