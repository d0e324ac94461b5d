/*
 * Drives the device-search screen of the add-device flow from the activity-shared
 * AddDeviceViewModel. Progress steps from configWifiStatusStep pick one of four prebuilt step
 * texts, which updateMsg stores in the view model and shows in tv_msg. Devices streamed on
 * configWifiFlowX are appended to the device-picker dialog only while that dialog is open. Tapping
 * add_action opens that dialog, seeded with the view model's list, and choosing a device sends a
 * StartAdd intent. A rotation animation on add_icon runs between onResume and onPause, and dialogs
 * and animator are released in onDestroyView.
 */
package com.pelralia.ns.ui.product.adddevice

import android.app.Activity
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.DeviceFound
import com.pelralia.ns.data.model.displayName
import com.pelralia.ns.data.module.socket.Status
import com.pelralia.ns.ui.product.AddHelpActivity
import com.pelralia.ns.ui.product.vm.AddDeviceViewModel
import com.pelralia.ns.wediget.DialogListAdapter
import com.pelralia.ns.wediget.dialogList
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AddDeviceSearchingFragment(@LayoutRes resId: Int = R.layout.fragment_add_device_searching) :
    BaseFragment(resId) {

    private val addDeviceViewModel: AddDeviceViewModel by activityViewModels()
    /**
     * Kept so startAnim and stopAnim can cancel the running animation; null when none runs.
     */
    var animator: ValueAnimator? = null

    private var mAdapter: DialogListAdapter<DeviceFound>? = null
    /**
     * Adapter of the dialog opened by showStartDevice; addDevice appends streamed devices to it.
     */
    private var mAdapterX: DialogListAdapter<DeviceFound>? = null
    private var mDialog: AlertDialog? = null
    /**
     * Non-null only while the start dialog is showing; addDevice checks it to decide whether a
     * found device is kept.
     */
    private var mDialogX: AlertDialog? = null

    companion object {
        fun newInstance() = AddDeviceSearchingFragment().apply {
            arguments = bundleOf()
        }

        /**
         * Forwards to dialogList in its parameter order, showing each device by displayName with
         * mac as the second extractor, so both pickers share one layout.
         */
        private fun dialogDeviceFoundList(
            activity: Activity,
            title: String,
            adapterScope: (DialogListAdapter<DeviceFound>) -> Unit,
            leftAction: () -> Unit,
            left: String,
            rightAction: (DeviceFound) -> Unit,
            right: String
        ) = dialogList(
            activity,
            title,
            { it.displayName },
            { it.mac },
            adapterScope,
            left,
            leftAction,
            right,
            rightAction
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.e("AddDeviceSearchingFragment : ${addDeviceViewModel.hashCode()}", "configWifi")

        lifecycleScope.launch {
            addDeviceViewModel.page.collectLatest {
                if (it is AddDeviceViewModel.Page.SearchSuccess) {
                    // no action on a successful search
                }
            }
        }

        // launchWhenResumed suspends collection while the fragment is not resumed, so devices are
        // added only when the dialog can be seen.
        lifecycleScope.launchWhenResumed {
            addDeviceViewModel.configWifiFlowX.collect {
                addDevice(it)
            }
        }

        // Builds each step text once; e.g. generateStepInfo(x, false) yields "正在" + x + "..." and
        // true yields "已" + x + " ok!". Each later text repeats the earlier steps and marks the
        // last one done.
        val stringInfo = generateStepInfo("搜索附近的设备", false)
        val stringInfo0 = stringInfo + "\n" + "已连接WiFi ok!" + "\n" +
                generateStepInfo("连接IoT系统", false)
        val stringInfo1 = stringInfo + "\n" + "已连接WiFi ok!" + "\n" +
                generateStepInfo("连接IoT系统", true) + "\n" +
                generateStepInfo("连接MQTT服务器", false)
        val stringInfo2 = stringInfo + "\n" + "已连接WiFi ok!" + "\n" +
                generateStepInfo("连接IoT系统", true) + "\n" +
                generateStepInfo("连接MQTT服务器", true) + "\n" +
                "配网成功!"

        lifecycleScope.launchWhenResumed {
            addDeviceViewModel.configWifiStatusStep.collect {
                when (it) {
                    // NaN changes nothing on screen.
                    Status.Step.NaN -> return@collect
                    Status.Step.Searching -> {
                        updateMsg(stringInfo)
                        // Hides content_action while searching; only P3 makes it visible again.
                        view?.findViewById<View>(R.id.content_action)?.isInvisible = true
                        return@collect
                    }
                    // EspOk and P1 show the same text; P2 and P3 move one step further each.
                    Status.Step.EspOk -> {
                        updateMsg(stringInfo0)
                        return@collect
                    }
                    is Status.Step.P1 -> {
                        updateMsg(stringInfo0)
                    }
                    is Status.Step.P2 -> {
                        updateMsg(stringInfo1)
                    }
                    is Status.Step.P3 -> {
                        updateMsg(stringInfo2)
                        view?.findViewById<View>(R.id.content_action)?.isVisible = true
                    }
                }
            }
        }
    }

    /**
     * ok selects both the prefix and the suffix, so one flag switches a line between in-progress
     * and done.
     */
    private fun generateStepInfo(step: String, ok: Boolean) = "${if (ok) "已" else "正在"}$step${if (ok) " ok!" else "..."}"

    /**
     * The message goes to the view model first, so it is recorded even when there is no view yet
     * or tv_msg is missing.
     */
    fun updateMsg(msg: String) {
        addDeviceViewModel.changedSearchInfo(msg)
        val content = view ?: return
        val textView = content.findViewById<TextView>(R.id.tv_msg) ?: return
        textView.text = msg
    }

    override fun onResume() {
        super.onResume()
        startAnim()
    }

    override fun onPause() {
        super.onPause()
        stopAnim()
    }

    override fun initialize() {
        super.initialize()
        view?.findViewById<TextView>(R.id.add_help_in_adding)?.apply {
            setOnClickListener {
                AddHelpActivity.jump(requireActivity())
            }
            val spannableString =
                SpannableString("查看帮助").also { it.setSpan(UnderlineSpan(), 0, 4, 0) }
            text = spannableString
        }

        view?.findViewById<View>(R.id.add_action)?.setOnClickListener {
            showStartDevice(addDeviceViewModel.list)
        }
    }

    private fun showDevice(list: List<DeviceFound>) {
        dismissDialog()
        // Unlike showStartDevice, this closes both dialogs first, and its confirm action leaves
        // mDialog set.
        mDialog = dialogDeviceFoundList(
            requireActivity(),
            "请选择您要添加的设备",
            { mAdapter = it; mAdapter?.setData(list) },
            { requireActivity().finish() },
            "取消",
            {
                addDeviceViewModel.sendIntent(AddDeviceViewModel.ActionIntent.StartAdd(it))
                mDialog?.dismiss()
            },
            "确定"
        )
    }

    /**
     * Any open start dialog is dismissed first, so only one picker shows; cancelling finishes the
     * whole activity.
     */
    private fun showStartDevice(start: List<DeviceFound> = emptyList()) {
        mDialogX?.dismiss()
        mDialogX = dialogDeviceFoundList(
            requireActivity(),
            "请选择您要添加的设备",
            { mAdapterX = it; mAdapterX?.setData(start) },
            { requireActivity().finish() },
            "取消",
            {
                // Clearing mDialogX after confirming makes addDevice ignore any devices that
                // arrive later.
                addDeviceViewModel.sendIntent(AddDeviceViewModel.ActionIntent.StartAdd(it))
                mDialogX?.dismiss()
                mDialogX = null
            },
            "确定"
        )
    }

    fun addDevice(deviceFound: DeviceFound) {
        // Returns early unless the start dialog is showing, so devices found at other times go
        // nowhere.
        if (null == mDialogX) return
        mAdapterX?.addData(deviceFound)
    }

    /**
     * Clears both adapters together with their dialogs, so nothing is added to a dismissed list.
     */
    private fun dismissDialog() {
        mDialog?.dismiss()
        mDialog = null
        mAdapter = null
        mDialogX?.dismiss()
        mDialogX = null
        mAdapterX = null
    }

    private fun stopAnim() {
        animator?.cancel()
        animator = null
    }

    private fun startAnim() {
        val content = view ?: return
        // Cancels any earlier animator so only one animation updates the icon.
        animator?.cancel()
        animator = null
        // Rotates add_icon from 0 to 360 degrees on each update, using the view captured at start.
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            addUpdateListener { vl ->
                val value = vl.animatedValue as Float
                content.findViewById<View>(R.id.add_icon).rotation = value
                repeatCount = ValueAnimator.INFINITE
                duration = 3000
                interpolator = LinearInterpolator()
            }
            start()
        }
    }

    /**
     * Animator and dialogs are released before super so that none of them keeps using the
     * fragment's views after they are destroyed.
     */
    override fun onDestroyView() {
        stopAnim()
        dismissDialog()
        super.onDestroyView()
    }


}
