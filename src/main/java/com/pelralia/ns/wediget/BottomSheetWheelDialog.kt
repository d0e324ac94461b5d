/*
 * Shows a bottom-sheet single-choice picker that lists each item's toString() on a wheel, with
 * value preselected. The left button dismisses the dialog without reporting anything. The right
 * button passes the dialog and the item at the wheel's current position to result, and the dialog
 * is left open. Window setup and bottom anchoring match the plain bottom sheet dialog.
 */
package com.pelralia.ns.wediget

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseDialogFragment
import com.pelralia.ns.wediget.picker.WheelPicker

class BottomSheetWheelDialog<T>(
        val value: T,
        val list: List<T>,
        val title: String,
        val desc: String,
        val result: (BottomSheetWheelDialog<T>, T) -> Unit
)
    : BaseDialogFragment(R.layout.view_dialog_wheel) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.run {
                setBackgroundDrawable(ColorDrawable(0))
                setWindowAnimations(R.style.Dialog_Bottom_Style)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initialize() {
        super.initialize()

        view?.let {
            val tvTitle = it.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = title

            val tvUnit = it.findViewById<TextView>(R.id.unit)
            tvUnit.text = desc

            val tvLeft = it.findViewById<TextView>(R.id.tv_left)
            tvLeft.setOnClickListener { dialog?.dismiss() }

            val wheelPicker = it.findViewById<WheelPicker>(R.id.picker)
            // indexOf matches with equals() and returns the first match, or -1 when value is not
            // in the list or the list is empty.
            val selected = list.indexOf(value)
            // map keeps the list's order, so each wheel position equals a list index, and the
            // lookup in the right button's listener depends on that.
            wheelPicker.setData(list.map { item -> item.toString() })
            wheelPicker.setItemStringTextDes("")
            wheelPicker.itemTextColor = it.resources.getColor(R.color.color_text_h3)
            wheelPicker.itemTextSize = it.resources.getDimension(R.dimen.text_h24).toInt()
            wheelPicker.selectedItemTextColor = it.resources.getColor(R.color.color_red_app_80)
            wheelPicker.indicatorColor = it.resources.getColor(R.color.color_divider)
            wheelPicker.isCyclic = false
            // This is set after setData so the position refers to the new labels.
            wheelPicker.selectedItemPosition = selected
            wheelPicker.setUnit(desc)

            val tvRight = it.findViewById<TextView>(R.id.tv_right)
            tvRight.setOnClickListener {
                // For example, with list [10, 20, 30] and the wheel resting on position 1, result
                // receives (this, 20).
                result(this, list[wheelPicker.currentItemPosition])
            }
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            attributes = params
        }
    }
    
    companion object {
        /**
         * The factory takes its arguments in a different order from the constructor and passes
         * them through unchanged.
         */
        fun <T> newInstance(
                title: String, desc: String, value: T, list: List<T>,
                result: (BottomSheetWheelDialog<T>, T) -> Unit
        ): BottomSheetWheelDialog<T> {
            return BottomSheetWheelDialog(value, list, title, desc, result)
        }
    }
}
