/*
 * Fills a RecyclerView with a cook-menu tile at position 0, one row per device, and an add-device
 * tile after the last device, so adapter positions are shifted by one against the device list.
 * getItemViewType picks a layout from each device's appType, onCreateViewHolder inflates it, and
 * onBindViewHolder fills it through the private View extension helpers, which look up child views
 * by id on the row. Water heater, empty and heating-stove types share one layout. Electric and
 * SPlus heaters parse their property data through their product's provider and draw the row as off
 * when that provider is not the expected type. setData replaces the whole list and rebinds every
 * row.
 */
package com.pelralia.ns.ui.device.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelralia.ns.R
import com.pelralia.ns.base.dp2px
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.model.tryGetPowerCompat
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.kv.NormalElectGetterAndSetterProvider
import com.pelralia.ns.data.module.mqtt.tsl.kv.isHeating
import com.pelralia.ns.data.module.mqtt.tsl.kv.isJieNeng
import com.pelralia.ns.data.module.mqtt.tsl.kv.isYuyue
import com.pelralia.ns.data.module.mqtt.tsl.splus.NormalSPlusElectGetterAndSetterProvider
import com.pelralia.ns.ui.device.DevicePanelProduct02Activity
import com.pelralia.ns.ui.device.HeaterProductByCode
import com.pelralia.ns.ui.product.adapter.refreshDeviceIcon
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * The three lambdas default to no-ops, so a caller can leave out any tile's action; onClick
 * receives the Device bound to the tapped row.
 */
class DeviceAdapter(
    list: List<Device>,
    private val addAction: () -> Unit = {},
    private val cookMenuAction: () -> Unit = {},
    private val onClick: (Device) -> Unit = {},
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // A private copy of the constructor list; setData changes only this copy, and every device
    // lookup reads it at position - 1.
    private val mList: MutableList<Device> = list.toMutableList()

    // View-type ids returned by getItemViewType and matched in onCreateViewHolder; any value that
    // onCreateViewHolder does not list, ViewType_add_device included, falls to the add-device
    // layout.
    companion object {
        private const val ViewType_device = 1
        private const val ViewType_add_device = 2
        private const val ViewType_elect_device = 3
        private const val ViewType_splus = 4
        private const val ViewType_cook_menu = 5
    }

    // The holder classes carry no fields and serve only as types for the is checks in
    // onBindViewHolder; each bind finds its child views again with findViewById.
    private class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class AddDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class CookMenuDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class ElectDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class SplusDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Every layout is inflated with attachToRoot false, because RecyclerView adds the row to its
    // parent itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType_device -> {
                DeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false))
            }
            ViewType_elect_device -> {
                ElectDeviceViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_device_elect,
                        parent,
                        false
                    )
                )
            }
            ViewType_splus -> {
                SplusDeviceViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_device_splus,
                        parent,
                        false
                    )
                )
            }
            ViewType_cook_menu -> {
                CookMenuDeviceViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_cook_menu,
                        parent,
                        false
                    )
                )
            }
            else -> {
                AddDeviceViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_device_add,
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // Each device branch returns as soon as it has bound its row; the cook-menu and add-device
        // branches only set their image or click listener.
        when (holder) {
            is CookMenuDeviceViewHolder -> {
                val ivAdd = holder.itemView.findViewById<ImageView>(R.id.iv_add)
                // Converts 20dp to pixels for the screen density, so the rounded corners of the
                // cook-menu image keep the same size on different screens.
                val cornerLeftTopCornerRadius = dp2px(ivAdd.context, 20f)
                val roundedCorners = RoundedCorners(cornerLeftTopCornerRadius)
                Glide.with(ivAdd.context)
                    .load(R.drawable.ic_cook_menu_v2)
                    .apply(RequestOptions.bitmapTransform(roundedCorners))
                    .into(ivAdd)
                holder.itemView.setOnClickListener {
                    cookMenuAction()
                }
            }
            is DeviceViewHolder -> {
                // Position 0 is the cook menu, so device rows read mList[position - 1]; e.g.
                // position 3 binds the device at index 2.
                val item = mList[position - 1]
                holder.itemView.setOnClickListener {
                    onClick(item)
                }
                // A row counts as on only when the device is online and tryGetPowerCompat is true;
                // if either is false, the name, temperature and feature icons use the gray or dis
                // look.
                val on = item.onLine == Online.On && item.tryGetPowerCompat()

                holder.itemView.findViewById<TextView>(R.id.device_name).apply {
                    text = item.getDisplayName()
                    setTextColor(if (on) resources.getColor(R.color.color_text_h1) else resources.getColor(R.color.gray_bbbbbb))
                }
                val appType = item.appType()
                // The status row shows for water heater, empty and SPlus types and is hidden for
                // heating stoves, which reach this holder through ViewType_device; getItemViewType
                // never sends ElectHeater here, so its branch only keeps the when exhaustive.
                holder.itemView.findViewById<View>(R.id.content_status)
                    .visibility =
                        when (appType) {
                            AppType.WaterHeater,
                            AppType.Empty,
                            AppType.SPlusHeater -> View.VISIBLE
                            AppType.ElectHeater,
                            AppType.HeatingStove -> View.GONE
                        }

                holder.itemView.refreshIcon(
                    appType = item.appType(),
                    image = item.image,
                    code = item.code
                )
                // A missing detail gives temperature 0, which still goes through validateTemp.
                holder.itemView.refreshTemp(
                    DevicePanelProduct02Activity.validateTemp(item.detail?.temperature ?: 0),
                    on
                )
                val isCycle = item.isCycleCompat()
                // False only for the code matched by isWaterHeaterForGQ_13_16F4AFEX, which hides
                // the pressurize icon for that model.
                val isNotZenYa = !AppType.isWaterHeaterForGQ_13_16F4AFEX(item.code)
                // The third argument is isCycle, so the cycle icon is visible exactly when
                // isCycleCompat is true.
                holder.itemView.refreshCycle(item.detail?.cycle ?: false, on, isCycle)
                holder.itemView.refreshZenYa(item.detail?.zenYa ?: false, on, isNotZenYa)
                holder.itemView.refreshEco(item.detail?.eco ?: false, on)
                // Child lock is hidden only when the device supports cycle and is not that model;
                // e.g. a cycle-capable ordinary heater hides it, and a heater without cycle shows
                // it.
                holder.itemView.refreshChildLock(
                    item.detail?.childLock ?: false,
                    on,
                    isCycle && isNotZenYa
                )

                holder.itemView.refreshOnline(item.onLine)
                holder.itemView.refreshError(item.error)

                // Called after the refresh helpers, so any visibility its callback sets on the
                // same icon views comes after theirs.
                holder.itemView.onCodeChanged(item)
                return
            }
            is ElectDeviceViewHolder -> {
                val item = mList[position - 1]

                // When the parsed product is not an ElectHeaterProduct, map is empty and provider
                // null, and the row falls to the disabled branch below.
                val map = item.parseProduct().let { it as? ElectHeaterProduct }?.parse(item.property)
                    ?: emptyMap()
                val provider =
                    item.parseProduct().let { it as? ElectHeaterProduct }?.provider
                if (provider is NormalElectGetterAndSetterProvider) {
                    // Here on needs the device online and the switch property from the parsed map
                    // to be true.
                    val on = item.onLine == Online.On && provider.tryGetSwitchProperties(map)
                    holder.itemView.setOnClickListener {
                        onClick(item)
                    }

                    holder.itemView.findViewById<TextView>(R.id.device_name).apply {
                        text = item.getDisplayName()
                        setTextColor(if (on) resources.getColor(R.color.color_text_h1) else resources.getColor(R.color.gray_bbbbbb))
                    }

                    holder.itemView.refreshIcon(
                        appType = item.appType(),
                        image = item.image,
                        code = item.code
                    )
                    holder.itemView.refreshTemp(
                        provider.tryGetTemperatureFromProperties(map),
                        on
                    )
                    // The electric layout reuses the cycle, eco and child-lock image views for the
                    // heating, energy-conservation and appointment icons; each one lights up only
                    // while the row is on.
                    holder.itemView.refreshElectHeating(
                        on && provider.isHeating(map)
                    )
                    holder.itemView.refreshElectLock(
                        on && provider.isJieNeng(map)
                    )
                    holder.itemView.refreshElectYuYue(
                        on && provider.isYuyue(map)
                    )
                } else {
                    // Clearing the listener matters because holders are recycled: without it, a
                    // tap would still fire onClick for the device this view showed before.
                    holder.itemView.setOnClickListener(null)
                    holder.itemView.findViewById<TextView>(R.id.device_name).apply {
                        text = item.getDisplayName()
                        setTextColor(resources.getColor(R.color.gray_bbbbbb))
                    }

                    holder.itemView.refreshIcon(
                        appType = item.appType(),
                        image = item.image,
                        code = item.code
                    )
                    // Shows validateTemp(0) in gray, the same fallback the water-heater branch
                    // uses when detail is missing.
                    holder.itemView.refreshTemp(
                        DevicePanelProduct02Activity.validateTemp(
                            0
                        ),
                        false
                    )
                    holder.itemView.refreshElectHeating(
                        false
                    )
                    holder.itemView.refreshElectLock(
                        false
                    )
                    holder.itemView.refreshElectYuYue(
                        false
                    )
                }

                holder.itemView.refreshOnline(item.onLine)
                holder.itemView.refreshError(item.error)

                holder.itemView.onCodeChanged(item)
                return
            }
            is SplusDeviceViewHolder -> {
                val item = mList[position - 1]

                // Same parse as the electric branch: any product other than SPlusHeaterProduct
                // gives an empty map and a null provider.
                val map =
                    item.parseProduct().let { it as? SPlusHeaterProduct }?.parse(item.property)
                        ?: emptyMap()
                val provider =
                    item.parseProduct().let { it as? SPlusHeaterProduct }?.provider
                if (provider is NormalSPlusElectGetterAndSetterProvider) {
                    val on = item.onLine == Online.On && provider.tryGetSwitchProperties(map)
                    holder.itemView.setOnClickListener {
                        onClick(item)
                    }

                    holder.itemView.findViewById<TextView>(R.id.device_name).apply {
                        text = item.getDisplayName()
                        setTextColor(if (on) resources.getColor(R.color.color_text_h1) else resources.getColor(R.color.gray_bbbbbb))
                    }

                    holder.itemView.refreshIcon(
                        appType = item.appType(),
                        image = item.image,
                        code = item.code
                    )
                    holder.itemView.refreshTemp(
                        provider.tryGetTemperatureFromProperties(map),
                        on
                    )
                    // Each of the three icons is made visible again on every bind, so an earlier
                    // hide by onCodeChanged on this recycled view is undone before onCodeChanged
                    // runs again at the end of the branch.
                    holder.itemView.findViewById<ImageView>(R.id.device_cycle).apply {
                        visibility = View.VISIBLE
                        setImageResource(
                            if (on && provider.tryGetSiJiHengWen(map)) {
                                R.drawable.ic_splus_constant_temperature_nor_v2
                            } else {
                                R.drawable.ic_splus_constant_temperature_dis_v2
                            }
                        )
                    }
                    holder.itemView.findViewById<ImageView>(R.id.device_eco).apply {
                        visibility = View.VISIBLE
                        setImageResource(
                            if (on && provider.tryGetAnXinZhiShi(map)) {
                                R.drawable.ic_splus_peace_dis
                            } else {
                                R.drawable.ic_splus_peace_dis_2
                            }
                        )
                    }
                    holder.itemView.findViewById<ImageView>(R.id.device_child_lock).apply {
                        visibility = View.VISIBLE
                        setImageResource(
                            if (on && provider.tryHeatingStatus(map)) {
                                R.drawable.heating_nor
                            } else {
                                R.drawable.heating_dis
                            }
                        )
                    }
                } else {
                    // Disabled SPlus row: no click action, gray name and temperature, and all
                    // three icons in their dis state.
                    holder.itemView.setOnClickListener(null)
                    holder.itemView.findViewById<TextView>(R.id.device_name).apply {
                        text = item.getDisplayName()
                        setTextColor(resources.getColor(R.color.gray_bbbbbb))
                    }

                    holder.itemView.refreshIcon(
                        appType = item.appType(),
                        image = item.image,
                        code = item.code
                    )
                    holder.itemView.refreshTemp(
                        DevicePanelProduct02Activity.validateTemp(
                            0
                        ),
                        false
                    )
                    holder.itemView.findViewById<ImageView>(R.id.device_cycle).apply {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_splus_constant_temperature_dis_v2)
                    }
                    holder.itemView.findViewById<ImageView>(R.id.device_eco).apply {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_splus_peace_dis_2)
                    }
                    holder.itemView.findViewById<ImageView>(R.id.device_child_lock).apply {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.heating_dis)
                    }
                }

                // Online and error state are drawn from the device itself in both branches, even
                // when the provider did not match.
                holder.itemView.refreshOnline(item.onLine)
                holder.itemView.refreshError(item.error)

                holder.itemView.onCodeChanged(item)
                return
            }
            is AddDeviceViewHolder -> {
                // The add-device tile is the last position in the list, or position 1 when the
                // list is empty.
                holder.itemView.setOnClickListener {
                    addAction()
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    // Icon loading is handed to refreshDeviceIcon, which gets the image, appType and code.
    private fun View.refreshIcon(
        appType: AppType,
        image: String,
        code: String
    ) {
        val groupIcon = findViewById<ImageView>(R.id.device_icon)
        groupIcon.refreshDeviceIcon(image, appType, code)
    }

    // Appends the Celsius sign, e.g. 45 shows as 45℃; on only picks the text color.
    private fun View.refreshTemp(temperateValue: Int, on: Boolean = true) {
        findViewById<TextView>(R.id.device_temp).apply {
            text = temperateValue.toString() + "℃"
            setTextColor(resources.getColor(if (on) R.color.color_text_h1 else R.color.gray_bbbbbb))
        }
    }

    // The icon is active only when isCycle and on are both true; visibility follows the third
    // argument alone.
    private fun View.refreshCycle(isCycle: Boolean, on: Boolean = true, isNotZenYa: Boolean) {
        findViewById<ImageView>(R.id.device_cycle).apply {
            setImageResource(if (isCycle && on) R.drawable.loop_nor else R.drawable.loop_dis)
            visibility = if (isNotZenYa) View.VISIBLE else View.GONE
        }
    }

    // Callers pass a flag already combined with on, so this helper only chooses the icon and
    // forces the view visible.
    private fun View.refreshElectHeating(isCycle: Boolean) {
        findViewById<ImageView>(R.id.device_cycle).apply {
            visibility = View.VISIBLE
            setImageResource(if (isCycle) R.drawable.electric_heating_nor else R.drawable.electric_heating_dis)
        }
    }

    private fun View.refreshEco(isEco: Boolean, on: Boolean = true) {
        findViewById<ImageView>(R.id.device_eco).apply {
            setImageResource(if (isEco && on) R.drawable.energy_conservation_nor else R.drawable.energy_conservation_dis)
        }
    }

    // Draws into device_eco, the same view refreshEco uses for water heaters, with the electric
    // energy-conservation icons.
    private fun View.refreshElectLock(isCycle: Boolean) {
        findViewById<ImageView>(R.id.device_eco).apply {
            visibility = View.VISIBLE
            setImageResource(if (isCycle) R.drawable.electric_energy_conservation_nor else R.drawable.electric_energy_conservation_dis)
        }
    }

    // With isNotZenYa false the view is hidden and keeps whatever image it had; otherwise it is
    // shown, active only when pressurize and on are both true.
    private fun View.refreshZenYa(isZenya: Boolean, on: Boolean = true, isNotZenYa: Boolean) {
        findViewById<ImageView>(R.id.device_zen_ya).apply {
            if (isNotZenYa) {
                visibility = View.VISIBLE
                setImageResource(if (isZenya && on) R.drawable.pressurize_nor else R.drawable.pressurize_dis)
            } else {
                visibility = View.GONE
            }
        }
    }

    // Visibility is the reverse of refreshCycle's: a true third argument hides the child-lock
    // view.
    private fun View.refreshChildLock(isChildLock: Boolean, on: Boolean = true, isNotZenYa: Boolean) {
        findViewById<ImageView>(R.id.device_child_lock).apply {
            setImageResource(if (isChildLock && on) R.drawable.child_lock_nor else R.drawable.child_lock_dis)
            visibility = if (isNotZenYa) View.GONE else View.VISIBLE
        }
    }

    // Draws into device_child_lock; the electric branch passes a flag already combined with on, so
    // the default on of true leaves it unchanged.
    private fun View.refreshElectYuYue(isYuyue: Boolean, on: Boolean = true) {
        findViewById<ImageView>(R.id.device_child_lock).apply {
            visibility = View.VISIBLE
            setImageResource(if (isYuyue && on) R.drawable.electric_appointment_nor else R.drawable.electric_appointment_dis)
        }
    }

    // Both dot drawables are fetched and sized to 8dp on each call, because setCompoundDrawables
    // draws only within the bounds already set, unlike the WithIntrinsicBounds variant; Off gets
    // the gray dot with its text and On the green dot with its text.
    private fun View.refreshOnline(online: Online) {
        findViewById<TextView>(R.id.device_online).apply {
            val greenDrawable = ContextCompat.getDrawable(this@refreshOnline.context, R.drawable.bg_dot_green)
            val s = dp2px(this@refreshOnline.context, 8f)
            greenDrawable?.setBounds(0, 0, s, s)
            val grayDrawable = ContextCompat.getDrawable(this@refreshOnline.context, R.drawable.bg_dot_gray)
            grayDrawable?.setBounds(0, 0, s, s)
            if (online == Online.Off) {
                text = "离线"
                setCompoundDrawables(grayDrawable, null, null, null)
            } else if (online == Online.On) {
                text = "在线"
                setCompoundDrawables(greenDrawable, null, null, null)
            }
        }
    }

    // Normal hides the error label and On shows it.
    private fun View.refreshError(error: com.pelralia.ns.data.model.Error) {
        findViewById<TextView>(R.id.device_error).apply {
            if (error == com.pelralia.ns.data.model.Error.Normal) {
                visibility = View.GONE
            } else if (error == com.pelralia.ns.data.model.Error.On) {
                visibility = View.VISIBLE
            }
        }
    }

    // The callback given to the HeaterProductByCode product's onChanged decides icon visibility
    // from four capability flags and can override what the bind branches set.
    private fun View.onCodeChanged(device: Device) {
        val heaterProduct = HeaterProductByCode.from(device)
        heaterProduct.onChanged { isCycle, isEco, isChileLock, isZenya ->
            if (AppType.isWaterHeaterForGQ_13_16F4AFEX(device.code)) {
                findViewById<View>(R.id.device_cycle).visibility = View.GONE
                findViewById<View>(R.id.device_zen_ya).visibility = View.GONE
                findViewById<View>(R.id.device_child_lock).visibility = View.GONE
                return@onChanged
            }
            // If all four flags are false, all four icons are hidden. Otherwise all four are
            // shown, then pressurize and cycle are swapped so only one appears: e.g. isZenya true
            // shows pressurize and hides cycle, and isZenya false does the opposite.
            val shouldHideAll = !(isCycle || isEco || isChileLock || isZenya)
            intArrayOf(
                R.id.device_zen_ya,
                R.id.device_cycle,
                R.id.device_eco,
                R.id.device_child_lock
            ).forEach { id ->
                findViewById<View>(id).visibility = if (shouldHideAll) View.GONE else View.VISIBLE
            }
            if (!shouldHideAll) {
                if (isZenya) {
                    findViewById<View>(R.id.device_zen_ya).visibility = View.VISIBLE
                    findViewById<View>(R.id.device_cycle).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.device_zen_ya).visibility = View.GONE
                    findViewById<View>(R.id.device_cycle).visibility = View.VISIBLE
                }
            }
        }
    }

    // Two extra rows for the cook-menu and add-device tiles, so an empty list still yields 2 rows.
    override fun getItemCount(): Int {
        return mList.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the cook menu and mList.size + 1 the add tile; with an empty list that is
        // position 1, which the middle clause also names.
        return if (position == 0 || (mList.isEmpty() && position == 1) || (position == mList.size + 1)) {
            if (position == 0) {
                ViewType_cook_menu
            } else {
                ViewType_add_device
            }
        } else {
            val item = mList[position - 1]
            // Every other position is a device; e.g. with three devices, positions 1 to 3 map here
            // and position 4 is the add tile.
            when (item.appType()) {
                AppType.WaterHeater,
                AppType.Empty,
                AppType.HeatingStove ->{
                    ViewType_device
                }
                AppType.SPlusHeater -> {
                    ViewType_splus
                }
                AppType.ElectHeater -> {
                    ViewType_elect_device
                }
            }

        }
    }

    // Replaces the contents of the adapter's own list and rebinds every row, the two fixed tiles
    // included.
    fun setData(list: List<Device>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }
}
