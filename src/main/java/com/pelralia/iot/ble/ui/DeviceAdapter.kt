/*
 * Shows a list of AdsDevice entries as rows with the device name and address, alternating row
 * backgrounds, and passes the tapped entry to onClick. Callers fill the list with setData, which
 * replaces it, or addData, which appends; both redraw every row.
 */
package com.pelralia.iot.ble.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelralia.iot.ble.R
import com.pelralia.iot.ble.data.AdsDevice
import com.clj.fastble.data.BleDevice

class DeviceAdapter(
    val onClick: (AdsDevice<out BleDevice>) -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Backing list in display order; it is only changed through setData and addData.
    private val mList: MutableList<AdsDevice<out BleDevice>> = ArrayList()

    // Returns a snapshot copy, so callers cannot change the adapter's rows without a notify call.
    fun getList(): List<AdsDevice<out BleDevice>> = mList.toList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ad_device_demo, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adsDevice = mList[position]
        holder.itemView.apply {
            // Rows alternate: even positions stay transparent and odd positions get one fixed
            // tint, so rows 0, 2, 4 look alike.
            setBackgroundColor(
                if (position % 2 == 0) Color.TRANSPARENT else
                    Color.parseColor("#33ff9988")
            )
            // A null name or address from the underlying BluetoothDevice is shown as "-".
            findViewById<TextView>(R.id.tv_name).text =
                adsDevice.data.device.name ?: "-"
            findViewById<TextView>(R.id.tv_address).text =
                adsDevice.data.device.address ?: "-"
            // The listener is set again on each bind, so a recycled view always reports the entry
            // now at its position.
            setOnClickListener {
                onClick(adsDevice)
            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setData(list: List<AdsDevice<out BleDevice>>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    // No duplicate check is made, so a device reported twice gets two rows.
    fun addData(adsDevice: AdsDevice<out BleDevice>) {
        mList.add(adsDevice)
        notifyDataSetChanged()
    }

    private inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
