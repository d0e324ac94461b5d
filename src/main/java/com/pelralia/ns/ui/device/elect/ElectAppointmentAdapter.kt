/*
 * Shows appointments in a RecyclerView and sends row clicks, long presses and checkbox toggles
 * back to the owner through callbacks. The adapter keeps its own copy of the rows, and setData
 * replaces that copy before a full rebind.
 */
package com.pelralia.ns.ui.device.elect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.end
import com.pelralia.ns.data.model.start

class ElectAppointmentAdapter(
    list: List<Appointment> = emptyList(),
    private val onClick: (Appointment) -> Unit = {},
    private val onLongClick: (Appointment) -> Unit = {},
    private val onEditClick: (Appointment) -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // This is the adapter's own copy of the constructor list, and only setData changes it
    // afterwards.
    private var mList = list.toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_appointment, parent, false)
        return VH(v)
    }

    // Listeners are reattached on every bind, so a recycled row reports the item now at its
    // position rather than the one it showed before.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mList[position]
        holder.itemView.findViewById<View>(R.id.content_appointment)
            .setOnClickListener { onClick(item) }
        holder.itemView.findViewById<View>(R.id.content_appointment)
            .setOnLongClickListener {
                onLongClick(item)
                true
            }
        holder.itemView.findViewById<TextView>(R.id.tv_start).text = item.start
        holder.itemView.findViewById<TextView>(R.id.tv_end).text = item.end
        holder.itemView.findViewById<CheckBox>(R.id.cb_repetitive_execution)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                // Only user taps are forwarded, not programmatic setChecked calls
                if (buttonView.isPressed) {
                    // The callback gets a copy with the new flag, and mList keeps the old item
                    // until setData is called.
                    val newItem = item.copy(open = isChecked)
                    onEditClick(newItem)
                }
            }
        holder.itemView.findViewById<TextView>(R.id.tv_repetitive_execution).text = when (item.mode) {
            Appointment.Mode.Cycle -> "重复执行"
            Appointment.Mode.Once -> "单次执行"
        }
        // This runs after the listener is attached, so it fires that listener, and the isPressed
        // guard stops it from reaching onEditClick.
        holder.itemView.findViewById<CheckBox>(R.id.cb_repetitive_execution).isChecked = item.open
        // b is true for Once and false for Cycle, and the two views get b and !b, so exactly one
        // of them shows the selected style.
        val b = when (item.mode) {
            Appointment.Mode.Cycle -> false
            Appointment.Mode.Once -> true
        }
        refreshMode(holder.itemView.findViewById(R.id.tv_appointment_mode_cycle), b)
        refreshMode(holder.itemView.findViewById(R.id.tv_appointment_mode_once), !b)
    }

    // true gives white text on the selected background, and false gives dark text on the
    // unselected one.
    private fun refreshMode(mode: TextView, b: Boolean) {
        mode.apply {
            setTextColor(resources.getColor(if (b) R.color.white else R.color.text_333333))
            setBackgroundResource(if (b) R.drawable.bg_title_elect_mode_selected else R.drawable.bg_title_elect_mode_un_selected)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setData(list: List<Appointment>) {
        mList.clear()
        mList.addAll(list)
        // Every row is rebound, since no per-item change is reported.
        notifyDataSetChanged()
    }

    private class VH(view: View) : RecyclerView.ViewHolder(view)
}
