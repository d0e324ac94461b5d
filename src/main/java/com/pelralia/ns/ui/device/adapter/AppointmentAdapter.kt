/*
 * Shows a list of Appointment entries in a RecyclerView, each row displaying start and end, a mode
 * label and an on/off checkbox. Row taps, long presses and checkbox toggles are reported through
 * the three constructor callbacks. The adapter never edits its own list in response, so the rows
 * only change when setData supplies a new list.
 */
package com.pelralia.ns.ui.device.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelralia.ns.R
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Appointment.Mode.Cycle
import com.pelralia.ns.data.model.Appointment.Mode.Once
import com.pelralia.ns.data.model.end
import com.pelralia.ns.data.model.start

class AppointmentAdapter(
    list: List<Appointment> = emptyList(),
    private val onClick: (Appointment) -> Unit = {},
    private val onLongClick: (Appointment) -> Unit = {},
    private val onEditClick: (Appointment) -> Unit = {},
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mList: MutableList<Appointment> = list.toMutableList()

    private class VH(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_appointment, parent, false)
        return VH(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mList[position]
        holder.itemView.run {
            findViewById<View>(R.id.content_appointment).setOnClickListener {
                onClick(item)
            }
            // Returning true consumes the long press so it is not also delivered as a click.
            findViewById<View>(R.id.content_appointment).setOnLongClickListener {
                onLongClick(item)
                true
            }
            findViewById<TextView>(R.id.tv_start).text = item.start
            findViewById<TextView>(R.id.tv_end).text = item.end
            // The isChecked assignment further down fires this listener too, but with isPressed
            // false, so only a toggle by the user's touch reaches onEditClick. The callback
            // receives a copy with open changed, while the item held in mList keeps its old value.
            findViewById<CheckBox>(R.id.cb_repetitive_execution).setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    onEditClick(item.copy(open = isChecked))
                }
            }
            findViewById<TextView>(R.id.tv_repetitive_execution).text =
                when (item.mode) {
                    Cycle -> "重复执行"
                    Once -> "单次执行"
                }
            findViewById<CheckBox>(R.id.cb_repetitive_execution).isChecked = item.open
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    // Copies the given list into the adapter's own, so later changes to the caller's list are not
    // seen, then redraws every row because no per-item change is computed.
    fun setData(list: List<Appointment>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }
}
