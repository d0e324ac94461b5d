/*
 * Builds and shows a three-column grid of device actions for the SPlus heating screen, fed by a
 * view model shared with the host activity. Each emission of `featureFlow` pairs a `UiStatus` with
 * a list of `SPlusBottomAction`. `refreshList` turns each action into an
 * `SPlusWrapperBottomAction` carrying its icon, label, colour, right-marker and enabled flag, then
 * hands the list to the private `Adapter`. Taps on enabled items either open another screen or
 * send an intent back to the view model. Cell size comes from the screen width and the same offset
 * the item decoration applies.
 */
package com.pelralia.ns.ui.device.splus

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.ui.common.DiffSimpleAdapter
import com.pelralia.ns.ui.device.elect.ElectAppointmentActivity
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.splus.mvx.SPlusContract
import com.pelralia.ns.ui.device.splus.mvx.SPlusHeatingViewModel
import com.pelralia.ns.ui.device.splus.vo.SPlusBottomAction
import com.pelralia.ns.ui.device.splus.vo.SPlusDeviceFeature
import com.pelralia.ns.ui.device.splus.vo.SPlusElectError
import com.pelralia.ns.ui.device.splus.vo.SPlusWrapperBottomAction
import com.pelralia.ns.ui.device.splus.vo.eq
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SPlusDeviceBottomFragment constructor(resId: Int = R.layout.fragment_device_splus_heating_bottom_advance) : BaseFragment(resId) {

    /**
     * Scoped to the activity, so this fragment reads the same feature and error state as the other
     * SPlus fragments of that activity.
     */
    private val viewModel: SPlusHeatingViewModel by activityViewModels()
    override fun initViewModel() {
        super.initViewModel()
        // `flowWithLifecycle` stops collecting when the lifecycle drops below STARTED and resumes
        // when it returns, so the grid is only rebuilt while visible. Null emissions are skipped,
        // leaving the last list on screen.
        viewModel.featureFlow.flowWithLifecycle(lifecycle).onEach {
            it ?: return@onEach
            LogUtil.i("featureFlow=$it", "ccccc")
            refreshList(it.first, it.second)
        }.launchIn(lifecycleScope)
    }

    override fun initialize() {
        super.initialize()
        initRecyclerView()
    }

    /**
     * Rebuilds every cell from scratch for the given status. An empty `list` clears the grid and
     * hides the title.
     */
    private fun refreshList(status: UiStatus, list: List<SPlusBottomAction>) {

        view?.findViewById<TextView>(R.id.device_bottom_title)?.setTextColor(
            SPlusDeviceTopFragment.loadTextColor(
                requireContext(), status
            )
        )
        val actions = mutableListOf<SPlusWrapperBottomAction>().apply {
            for (action in list) {

                // The three theme colours feed `pm`, the colour used for a feature that is open.
                // OffLine maps to `disable`, PowerOff to `primary` and PowerOn to `normal`. A
                // closed feature always uses `primary`, whatever the status.
                val normal = resources.getColor(R.color.color_text_h1)
                val primary = resources.getColor(R.color.color_text_h2)
                val disable = resources.getColor(R.color.color_text_h3)
                val pm = when (status) {
                    UiStatus.OffLine -> disable
                    UiStatus.PowerOff -> primary
                    UiStatus.PowerOn -> normal
                }
                val icon: Int
                val text: String
                val textColor: Int
                val right: Boolean
                val enable: Boolean

                // Each branch must assign all five vals above. The four feature kinds differ in
                // how `clickEnable` and status gate the icon and the enabled flag.
                when (action.feature) {
                    is SPlusDeviceFeature.YuYue -> {
                        // This icon ignores `clickEnable`: with PowerOn and open it is `_sel` even
                        // if the action cannot be clicked. Only `enable` below combines both.
                        icon = when (status) {
                            UiStatus.OffLine -> R.drawable.mode_appointment_dis
                            UiStatus.PowerOff -> R.drawable.mode_appointment_dis
                            UiStatus.PowerOn -> {
                                if (action.feature.open) R.drawable.mode_appointment_sel
                                else R.drawable.mode_appointment_nor
                            }
                        }
                        text = "预约"
                        textColor = if (action.feature.open) pm else primary
                        right = true
                        enable = action.clickEnable && status == UiStatus.PowerOn
                    }
                    is SPlusDeviceFeature.XunHuan -> {
                        // Here `clickEnable == false` forces the `_dis` icon before the status is
                        // checked. With PowerOn it then picks `_sel` or `_nor` from `open`.
                        icon = if (!action.clickEnable) R.drawable.mode_loop_dis else {
                            when (status) {
                                UiStatus.OffLine -> R.drawable.mode_loop_dis
                                UiStatus.PowerOff -> R.drawable.mode_loop_dis
                                UiStatus.PowerOn -> {
                                    if (action.feature.open) R.drawable.mode_loop_sel else R.drawable.mode_loop_nor
                                }
                            }
                        }
                        text = "循环"
                        textColor = if (action.feature.open) pm else primary
                        right = false
                        enable = action.clickEnable && status == UiStatus.PowerOn
                    }
                    is SPlusDeviceFeature.SelectAll -> {
                        // Any of not clickable, OffLine or PowerOff gives the `_dis` icon.
                        // Otherwise both `open` cases give the same `_nor` icon.
                        icon =
                            if (!action.clickEnable || status == UiStatus.OffLine || status == UiStatus.PowerOff) {
                                R.drawable.ic_splus_mode_energy_consumption_query_dis
                            } else {
                                if (action.feature.open) {
                                    R.drawable.ic_splus_mode_energy_consumption_query_nor
                                } else {
                                    R.drawable.ic_splus_mode_energy_consumption_query_nor
                                }
                            }
                        text = "能耗查询"
                        // Unlike the other features, the colour here follows status and
                        // `clickEnable` rather than `open`.
                        textColor =
                            when (status) {
                                UiStatus.OffLine -> disable
                                UiStatus.PowerOff -> primary
                                UiStatus.PowerOn -> if (action.clickEnable) normal else disable

                            }
                        right = true
                        // Not combined with status, so this cell stays tappable when OffLine or
                        // PowerOff as long as `clickEnable` is true.
                        enable = action.clickEnable
                        LogUtil.i("enable:$enable", "__refreshList__")
                    }
                    is SPlusDeviceFeature.SiJiHenWen -> {
                        icon =
                            if (!action.clickEnable || status == UiStatus.OffLine || status == UiStatus.PowerOff) {
                                R.drawable.ic_splus_mode_constant_temperature_dis_v2
                            } else {
                                if (action.feature.open) {
                                    R.drawable.ic_splus_mode_constant_temperature_sel_v2
                                } else {
                                    R.drawable.ic_splus_mode_constant_temperature_nor_v2
                                }
                            }
                        text = "四季恒温"
                        textColor =
                            if (action.feature.open) pm else primary
                        right = false
                        enable = action.clickEnable && status == UiStatus.PowerOn
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                SPlusWrapperBottomAction(
                    icon,
                    text,
                    textColor,
                    action,
                    right,
                    enable
                ).let {
                    add(it)
                }
            }
        }
        adapter.setData(actions)
        // INVISIBLE rather than GONE keeps the title's space in the layout when the list is empty.
        view?.findViewById<TextView>(R.id.device_bottom_title)?.visibility =
            if (list.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    /**
     * The span count of 3 matches the `num` used to size cells in `actionSize`; changing one
     * without the other makes cells the wrong width for the row.
     */
    private fun initRecyclerView() {
        view?.findViewById<RecyclerView>(R.id.device_bottom_action)?.apply {
            adapter = this@SPlusDeviceBottomFragment.adapter
            addItemDecoration(Device_ItemDecoration)
            layoutManager = GridLayoutManager(requireContext(), 3)
        }
    }

    /**
     * Built at construction, before the fragment is attached, so the cell size uses `App.CONTEXT`;
     * `requireContext()` would throw at that point. The callback only runs for items whose
     * `clickEnable` is true, because the `Adapter` constructor wraps it. Each toggle sends the
     * negation of the current `open` value.
     */
    private val adapter = Adapter(emptyList(), size = actionSize(App.CONTEXT, 3)) { data, _ ->
        LogUtil.d("${data.feature} ${data.status}", TAG)
        when (data.feature) {
            is SPlusDeviceFeature.SelectAll -> {
                StatisticalDataActivity.jump(requireActivity())
            }
            is SPlusDeviceFeature.XunHuan -> {
                viewModel.sendIntent(SPlusContract.Intent.SetXunHuan(!data.feature.open))
            }
            is SPlusDeviceFeature.SiJiHenWen -> {
                viewModel.sendIntent(SPlusContract.Intent.SetSiJiHengWen(!data.feature.open))
            }
            is SPlusDeviceFeature.YuYue -> {
                sendYuYue(!data.feature.open)
            }
        }
    }

    /**
     * Reads the current error state synchronously. A null `errorFlow` value, or any second element
     * that is not `SPlusElectError.On`, counts as no error and the appointment screen opens.
     */
    private fun sendYuYue(enable: Boolean) {
        //操作之前过滤一下状态，发现故障就不操作
        val error = viewModel.errorFlow.value?.second is SPlusElectError.On
        if (error) {
            toast(getString(R.string.toast_device_error_no_op))
            return
        }
        //跳转界面
        ElectAppointmentActivity.jump(requireActivity())

    }

    private fun notifyDeviceOffline() {
        toast("设备离线")
    }

    /**
     * `onClick` is not stored. It is wrapped in the lambda passed to `DiffSimpleAdapter`, which
     * drops clicks on items whose `clickEnable` is false.
     */
    private class Adapter constructor(
        list: List<SPlusWrapperBottomAction> = emptyList(),
        val size: Float, onClick: (SPlusBottomAction, Int) -> Unit = { _, _ -> }
    ) :
        DiffSimpleAdapter<SPlusWrapperBottomAction>(
            list,
            { item, position ->
                if (item.clickEnable) onClick(item.bottomAction, position)
            }
        ) {

        override val resId: Int get() = R.layout.item_elect_device_bottom_action

        // Items are matched across updates by feature `type`, so two actions of the same type in
        // one list would be treated as the same item.
        override val itemSameBlock: (SPlusWrapperBottomAction, SPlusWrapperBottomAction) -> Boolean
            get() = { i1, i2 -> i1.bottomAction.feature.type == i2.bottomAction.feature.type }
        // Content equality uses `eq` on the wrapped `SPlusBottomAction` only. The derived icon,
        // text and colour fields are not compared.
        override val contentSameBlock: (SPlusWrapperBottomAction, SPlusWrapperBottomAction) -> Boolean
            get() = { i1, i2 -> i1.bottomAction eq i2.bottomAction }
        // No partial-change payload is produced, so a changed item gets a full bind through the
        // two-argument `onBindViewHolder`.
        override val getChangePayload: (SPlusWrapperBottomAction, SPlusWrapperBottomAction) -> Bundle?
            get() = { _, _ -> null }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>
        ) {
            super.onBindViewHolder(holder, position, payloads)
        }

        // Writes every view from the wrapper on each bind, because recycled holders keep the
        // previous item's icon, colour and visibility.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val model = list[position]
            holder.itemView.apply {
                findViewById<ImageView>(R.id.device_action_icon).apply {
                    setImageResource(model.icon)
                }
                findViewById<TextView>(R.id.device_action_name).apply {
                    text = model.text
                    setTextColor(model.textColor)
                }

                findViewById<View>(R.id.device_action_name_right).visibility =
                    if (model.right) View.VISIBLE else View.INVISIBLE

                isEnabled = model.clickEnable

                //update size
                layoutParams = layoutParams.apply {
                    width = size.toInt()
                    height = size.toInt()
                }
            }
        }
    }

    companion object {

        private const val TAG = "ElectDeviceBottomFragment"

        /**
         * Adds `elect_bottom_offset` on all four sides of every item. Each cell therefore takes
         * twice that offset horizontally, which `actionSize` subtracts. The dimension is read
         * again on each layout pass.
         */
        private val Device_ItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.apply {
                    val diff =
                        App.CONTEXT.resources.getDimension(R.dimen.elect_bottom_offset).toInt()
                    left = diff
                    top = diff
                    right = diff
                    bottom = diff
                }
            }
        }

        /**
         * Splits the screen width into `num` square cells after removing the decoration's left and
         * right offsets. Example: width 1080 px, offset 12 px, num 3 gives 1080 − 72 = 1008, then
         * 1008 / 3 = 336, then 335.5, which binds as 335. Subtracting 0.5 keeps each cell just
         * under its exact share, so the row does not exceed the available width.
         */
        private fun actionSize(context: Context, num: Int = 3): Float {
            val areaWidth =
                context.resources.displayMetrics.widthPixels - App.CONTEXT.resources.getDimension(R.dimen.elect_bottom_offset) * num * 2
            return areaWidth / num - 0.5f
        }
    }
}
