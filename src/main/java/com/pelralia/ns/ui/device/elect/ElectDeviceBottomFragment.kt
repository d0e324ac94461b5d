/*
 * Turns the view model's (status, actions) pairs into a three-column grid of square icon cells and
 * sends taps back to the view model as intents. Each featureFlow emission recolours the title and
 * maps every BottomAction to a WrapperBottomAction carrying icon, label, colour and clickability,
 * then hands the list to the adapter. The adapter is built when the fragment is constructed and is
 * attached to the RecyclerView in initialize; its click lambda only touches viewModel when a tap
 * arrives. Appointment taps pass a fault check before another screen opens.
 */
package com.pelralia.ns.ui.device.elect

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
import com.pelralia.ns.ui.device.elect.ElectDeviceTopFragment.Companion.loadTextColor
import com.pelralia.ns.ui.device.elect.mvx.ElectContract
import com.pelralia.ns.ui.device.elect.mvx.ElectHeatingViewModel
import com.pelralia.ns.ui.device.elect.vo.BottomAction
import com.pelralia.ns.ui.device.elect.vo.DeviceFeature
import com.pelralia.ns.ui.device.elect.vo.ElectError
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.WrapperBottomAction
import com.pelralia.ns.ui.device.elect.vo.eq
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Bottom action grid of the electric heater screen (ElectHeatingActivity, R.id.device_bottom): one cell per
 * [BottomAction] of ElectHeatingViewModel.featureFlow. Written after SPlusDeviceBottomFragment, which was made from this
 * screen (its log TAG is still "ElectDeviceBottomFragment"): same grid, colours and click rules; the features and the
 * intents are the electric heater's (ElectContract).
 */
class ElectDeviceBottomFragment constructor(resId: Int = R.layout.fragment_device_elect_heating_bottom_advance) :
    BaseFragment(resId) {

    /**
     * Scoped to the hosting activity, so featureFlow and errorFlow here are the activity's state,
     * not this fragment's own.
     */
    private val viewModel: ElectHeatingViewModel by activityViewModels()

    override fun initViewModel() {
        super.initViewModel()
        // flowWithLifecycle collects only while the lifecycle is at least STARTED; a null pair
        // means there is no data yet and leaves the grid as it was.
        viewModel.featureFlow.flowWithLifecycle(lifecycle).onEach {
            it ?: return@onEach
            refreshList(it.first, it.second)
        }.launchIn(lifecycleScope)
    }

    override fun initialize() {
        super.initialize()
        // Goes through view?, so if the view is null the adapter is never attached and later
        // setData calls have nothing on screen.
        initRecyclerView()
    }

    private fun refreshList(status: UiStatus, list: List<BottomAction>) {
        // The title follows the same UiStatus as the cells, through the top fragment's
        // loadTextColor.
        view?.findViewById<TextView>(R.id.device_bottom_title)?.setTextColor(requireContext().loadTextColor(status))
        val normal = resources.getColor(R.color.color_text_h1)
        val primary = resources.getColor(R.color.color_text_h2)
        val disable = resources.getColor(R.color.color_text_h3)
        // An open feature takes the colour of the power status; a closed one always the primary colour.
        val pm = when (status) {
            UiStatus.OffLine -> disable
            UiStatus.PowerOff -> primary
            UiStatus.PowerOn -> normal
        }
        val actions = list.map { action ->
            val open = action.feature.open
            // Every feature is drawn disabled unless the device is on and the action is clickable.
            val enable = action.clickEnable && status == UiStatus.PowerOn
            // Each feature gives a triple of disabled, normal and selected drawables plus a label;
            // DanShuangDan's label follows open, so open true shows 单胆 and false 双胆.
            val (icons, text) = when (action.feature) {
                is DeviceFeature.JieNeng -> Triple(
                    R.drawable.mode_energy_conservation_dis, R.drawable.mode_energy_conservation_nor,
                    R.drawable.mode_energy_conservation_sel
                ) to "节能"
                is DeviceFeature.YuYue -> Triple(
                    R.drawable.mode_appointment_dis, R.drawable.mode_appointment_nor, R.drawable.mode_appointment_sel
                ) to "预约"
                is DeviceFeature.YiJun -> Triple(
                    R.drawable.mode_yijun_dis, R.drawable.mode_yijun_nor, R.drawable.mode_yijun_sel
                ) to "抑菌"
                is DeviceFeature.DanShuangDan -> Triple(
                    R.drawable.mode_danshuangdan_dis, R.drawable.mode_danshuangdan_nor, R.drawable.mode_danshuangdan_sel
                ) to if (open) "单胆" else "双胆"
                is DeviceFeature.ZenRong -> Triple(
                    R.drawable.mode_zenrong_dis, R.drawable.mode_zenrong_nor, R.drawable.mode_zenrong_sel
                ) to "增容"
                is DeviceFeature.SuRe -> Triple(
                    R.drawable.mode_sure_dis, R.drawable.mode_sure_nor, R.drawable.mode_sure_sel
                ) to "速热"
            }
            // Disabled wins over open: an open feature on a powered-off device has enable false
            // and gets icons.first, not the selected icon.
            val icon = when {
                !enable -> icons.first
                open -> icons.third
                else -> icons.second
            }
            // Label colour example: an open feature is disable on OffLine, primary on PowerOff and
            // normal on PowerOn, while a closed feature stays primary on every status.
            WrapperBottomAction(
                icon = icon,
                text = text,
                textColor = if (open) pm else primary,
                bottomAction = action,
                // The appointment cell opens another screen, so it carries the arrow marker.
                right = action.feature is DeviceFeature.YuYue,
                clickEnable = enable
            )
        }
        adapter.setData(actions)
        // INVISIBLE keeps the title's space in the layout, unlike GONE, so the grid below keeps
        // its position when the list is empty.
        view?.findViewById<TextView>(R.id.device_bottom_title)?.visibility =
            if (list.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    private fun initRecyclerView() {
        view?.findViewById<RecyclerView>(R.id.device_bottom_action)?.apply {
            adapter = this@ElectDeviceBottomFragment.adapter
            addItemDecoration(Device_ItemDecoration)
            // Three columns, matching the 3 given to actionSize, so each cell's fixed width is one
            // third of the space left after the offsets.
            layoutManager = GridLayoutManager(requireContext(), 3)
        }
    }

    /**
     * A field initializer runs before the fragment has a context, where requireContext would
     * throw, so the size is taken from App.CONTEXT; the click position is ignored.
     */
    private val adapter = Adapter(emptyList(), size = actionSize(App.CONTEXT, 3)) { data, _ ->
        LogUtil.d("${data.feature} ${data.status}", TAG)
        val feature = data.feature
        // Each toggle asks for the opposite of the feature's current state.
        when (feature) {
            is DeviceFeature.JieNeng -> viewModel.sendIntent(ElectContract.Intent.SetJieNen(!feature.open))
            is DeviceFeature.YuYue -> sendYuYue()
            is DeviceFeature.YiJun -> viewModel.sendIntent(ElectContract.Intent.SetYiJun(!feature.open))
            // open means single here (see UiStatusActionsCollector), so a click switches single/double.
            is DeviceFeature.DanShuangDan -> viewModel.sendIntent(ElectContract.Intent.SetDanShuangGuan(!feature.open))
            is DeviceFeature.ZenRong -> viewModel.sendIntent(ElectContract.Intent.SetZenRong(!feature.open))
            is DeviceFeature.SuRe -> viewModel.sendIntent(ElectContract.Intent.SetSuRe(!feature.open))
        }
    }

    /**
     * A null errorFlow value, or a second element other than ElectError.On, counts as no fault.
     */
    private fun sendYuYue() {
        // A device in fault is not operated; the appointment list opens otherwise.
        if (viewModel.errorFlow.value?.second is ElectError.On) {
            toast(getString(R.string.toast_device_error_no_op))
            return
        }
        ElectAppointmentActivity.jump(requireActivity())
    }

    /**
     * Clicks are forwarded only when the wrapper's clickEnable is true.
     */
    private class Adapter constructor(
        list: List<WrapperBottomAction> = emptyList(),
        val size: Float, onClick: (BottomAction, Int) -> Unit = { _, _ -> }
    ) : DiffSimpleAdapter<WrapperBottomAction>(
        list,
        { item, position ->
            if (item.clickEnable) onClick(item.bottomAction, position)
        }
    ) {
        override val resId: Int get() = R.layout.item_elect_device_bottom_action

        // Rows are matched by feature type, so a feature whose open flag flips keeps its row and
        // is bound again once eq reports a change; a null payload means the whole cell is rebound.
        override val itemSameBlock: (WrapperBottomAction, WrapperBottomAction) -> Boolean
            get() = { i1, i2 -> i1.bottomAction.feature.type == i2.bottomAction.feature.type }
        override val contentSameBlock: (WrapperBottomAction, WrapperBottomAction) -> Boolean
            get() = { i1, i2 -> i1.bottomAction.eq(i2.bottomAction) }
        override val getChangePayload: (WrapperBottomAction, WrapperBottomAction) -> Bundle?
            get() = { _, _ -> null }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // Reads the adapter's current list, the one the last setData gave.
            val model = list[position]
            holder.itemView.apply {
                findViewById<ImageView>(R.id.device_action_icon).setImageResource(model.icon)
                findViewById<TextView>(R.id.device_action_name).apply {
                    text = model.text
                    setTextColor(model.textColor)
                }
                findViewById<View>(R.id.device_action_name_right).visibility =
                    if (model.right) View.VISIBLE else View.INVISIBLE
                // Only changes the cell's enabled look; taps are still filtered by clickEnable in
                // the Adapter's click lambda.
                isEnabled = model.clickEnable
                // Forces a square cell; size is a Float, so toInt truncates, e.g. 339.5 becomes
                // 339 pixels.
                layoutParams = layoutParams.apply {
                    width = size.toInt()
                    height = size.toInt()
                }
            }
        }
    }

    companion object {
        private const val TAG = "ElectDeviceBottomFragment"

        private val Device_ItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // The offset dimension is read on every getItemOffsets call and applied to all
                // four sides, so neighbouring cells sit two offsets apart.
                val diff = App.CONTEXT.resources.getDimension(R.dimen.elect_bottom_offset).toInt()
                outRect.set(diff, diff, diff, diff)
            }
        }

        // Screen width less the offsets on both sides of every cell, shared by num cells.
        private fun actionSize(context: Context, num: Int = 3): Float {
            // Example: width 1080 px, offset 10 px, num 3 gives 1080 - 10*3*2 = 1020, then 1020/3
            // - 0.5 = 339.5; three such cells plus 60 px of offsets come to 1078.5, inside the
            // width.
            val areaWidth =
                context.resources.displayMetrics.widthPixels - App.CONTEXT.resources.getDimension(R.dimen.elect_bottom_offset) * num * 2
            return areaWidth / num - 0.5f
        }
    }
}
