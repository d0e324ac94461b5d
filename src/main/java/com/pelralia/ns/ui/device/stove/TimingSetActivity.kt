/*
 * Lets the user pick hourly slots for one of two stove timing menus and saves them through
 * TimingViewModel. initialize reads the menu and open flag from the launching intent and wires the
 * views. It then collects the view model's effect and state flows and requests the current
 * device's timing. Each emitted Timing redraws the active menu and reapplies both adapters'
 * selections. A successful set hands the current menu back to the caller as an activity result and
 * closes the screen; mMenu decides which list, adapter and tab are shown.
 */
package com.pelralia.ns.ui.device.stove

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.clicks
import com.pelralia.ns.ui.device.stove.adapter.TimingAdapter
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingUIMode
import com.pelralia.ns.ui.device.stove.data.toJson
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel
import com.pelralia.ns.ui.device.stove.mvi.TimingContract
import com.pelralia.ns.ui.device.stove.mvi.TimingViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class TimingSetActivity(resId:Int = R.layout.activity_mode_timing) : BaseActivity(resId) {

    //region 定义

    enum class Menu {
        /**
         * Travels through intents as an int: M1 is 0 and M2 is 1, encoded in createBundle and
         * decoded in initialize.
         */
        M1, M2
    }

    private val viewModel by viewModels<TimingViewModel>()

    /**
     * Backs recycler_time_block_01 and holds the M1 selection; mTimingAdapter02 does the same for
     * recycler_time_block_02 and M2.
     */
    private val mTimingAdapter01 = TimingAdapter()

    private val mTimingAdapter02 = TimingAdapter()

    /**
     * Set from the intent and changed by the two tab clicks; read by refreshUi, the save check and
     * the returned result.
     */
    private var mMenu = Menu.M1

    /**
     * When true, saving requires the active menu to have at least one selected slot.
     */
    private var mOpen = true

    //endregion

    override fun initialize() {
        super.initialize()

        // Any value other than 1 selects M1; Bundle.getInt gives 0 for a missing key, so extras
        // without MENU also mean M1.
        intent.extras?.getInt(MENU)?.let {
            mMenu = when (it) {
                1 -> Menu.M2
                else -> Menu.M1
            }
        }
        // Bundle.getBoolean gives false for a missing key, so mOpen stays true only when the
        // intent has no extras at all.
        intent.extras?.getBoolean(YU_Yue_Open)?.let {
            mOpen = it
        }
        initView()
        initViewModes()

        lifecycleScope.launch {
            loadData()
        }
    }

    private fun loadData() {
        // A missing device or MAC is still sent, as an empty string.
        StoveViewModel.currentStoveDeviceX.currentStoveDevice?.device?.mac.let {
            viewModel.sendIntent(TimingContract.Intent.LoadTiming(it ?: ""))
        }
    }

    private fun initViewModes() {
        // flowWithLifecycle collects only while the activity is at least STARTED. Each
        // Start/Complete pair shows and hides the loading dialog for load and set alike.
        viewModel.effect
            .flowWithLifecycle(lifecycle)
            .onEach { e ->
                when (e) {
                    TimingContract.Effect.SetEffect.Complete -> {
                        dismissLoading()
                    }
                    is TimingContract.Effect.SetEffect.Fail -> {
                        toast(e.msg)
                    }
                    TimingContract.Effect.SetEffect.Start -> {
                        showLoading()
                    }
                    is TimingContract.Effect.SetEffect.Success -> {
                        // Only a set success closes the screen; a load success does nothing here
                        // because loaded data arrives through the state flow below.
                        returnResult(e.timing.timingSetHour, mMenu)
                        finish()
                    }
                    TimingContract.Effect.LoadEffect.Complete -> {
                        dismissLoading()
                    }
                    is TimingContract.Effect.LoadEffect.Fail -> {
                        toast(e.msg)
                    }
                    TimingContract.Effect.LoadEffect.Start -> {
                        showLoading()
                    }
                    is TimingContract.Effect.LoadEffect.Success -> {
                    }
                }
            }
            .launchIn(lifecycleScope)

        // Null states are skipped, so the adapters keep their selections until a Timing arrives.
        viewModel.state
            .flowWithLifecycle(lifecycle)
            .onEach { s ->
                if (s != null) {
                    refreshData(s)
                }
            }
            .launchIn(lifecycleScope)

    }

    /**
     * Runs on every state emission: it redraws the active menu first, then applies both stored
     * selections, including the hidden menu's.
     */
    private fun refreshData(s: Timing) {
        LogUtil.e("s times=$s mMenu=${mMenu}", "timing")
        val m1Times = s.time1.times
        LogUtil.e("s m1Times=$m1Times", "timing")
        val m2Times = s.time2.times
        LogUtil.e("s m2Times=$m2Times", "timing")
        refreshUi(mMenu)
        // Slot numbers become strings, so [8, 9] is passed to select as ["8", "9"].
        mTimingAdapter01.select(m1Times.map { i ->
            i.toString()
        })
        mTimingAdapter02.select(m2Times.map { i ->
            i.toString()
        })
    }

    private fun initView() {
        findViewById<View>(R.id.iv_title_back).clicks()
                .onEach {
                    finish()
                }
                .launchIn(lifecycleScope)

        findViewById<View>(R.id.tv_right).clicks()
            .onEach {
                finish()
            }
            .launchIn(lifecycleScope)

        // Reads both adapters' selections, checks only the active one, then sends both together in
        // one SetTiming intent.
        findViewById<View>(R.id.tv_right).clicks()
            .onEach {

                StoveViewModel.currentStoveDeviceX.currentStoveDevice?.let {
                    // The heating-mode result is not used; the call runs only when a current stove
                    // device exists.
                    it.tslGetter()?.tryGetStovePropertyHeatingMode()
                }

                val t1 = mTimingAdapter01.selected
                val t2 = mTimingAdapter02.selected
                // With the reservation switched on, the selected menu must not be empty
                if (mOpen) {
                    when (mMenu) {
                        Menu.M1 -> {
                            if (t1.isEmpty()) {
                                toast("预约不能设置为空")
                                return@onEach
                            }
                        }
                        Menu.M2 -> {
                            if (t2.isEmpty()) {
                                toast("预约不能设置为空")
                                return@onEach
                            }
                        }
                    }
                }
                viewModel.sendIntent(TimingContract.Intent.SetTiming(t1, t2))
            }
            .launchIn(lifecycleScope)

        findViewById<View>(R.id.action_mode_01).clicks()
                .onEach {
                    // Switching menus only redraws; each adapter keeps its own selection.
                    mMenu = Menu.M1
                    refreshUi(mMenu)
                }
                .launchIn(lifecycleScope)

        findViewById<View>(R.id.action_mode_02).clicks()
                .onEach {
                    mMenu = Menu.M2
                    refreshUi(mMenu)
                }
                .launchIn(lifecycleScope)
        refreshTitle("定时时间设置")
        initRecyclerViews()

        refreshUi(mMenu)
    }

    /**
     * The active tab gets the selected background and stays visible; the other is set to GONE, so
     * one tab shows at a time.
     */
    private fun refreshMenu01(isOn: Boolean) {
        findViewById<View>(R.id.action_mode_01).apply {
            setBackgroundResource(if (isOn) R.drawable.bg_timing_set_top_sel else R.drawable.bg_timing_set_top_nor)
            visibility = if (isOn) View.VISIBLE else View.GONE
        }
    }

    private fun refreshMenu02(isOn: Boolean) {
        findViewById<View>(R.id.action_mode_02).apply {
            setBackgroundResource(if (isOn) R.drawable.bg_timing_set_top_sel else R.drawable.bg_timing_set_top_nor)
            visibility = if (isOn) View.VISIBLE else View.GONE
        }
    }

    /**
     * Gives 25 hour labels to the active menu's adapter and shows its list, hiding the other with
     * INVISIBLE so it keeps its layout space.
     */
    fun refreshUi(menu:Menu, ) {
        buildList {
            var i = 0
            while (i<=24) {
                // Hour 24 wraps to 0, so labels run 00:00, 01:00 … 23:00 and end with 00:00 again;
                // i = 7 gives 07:00.
                add("${String.format("%02d", if (i == 24) 0 else i)}:00")
                i++
            }
        }.let {
            when (menu) {
                Menu.M1 -> {
                    findViewById<RecyclerView>(R.id.recycler_time_block_01).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_time_block_02).visibility = View.INVISIBLE
                    // setData runs on every redraw, so also on every state emission through
                    // refreshData.
                    mTimingAdapter01.setData(it)
                    refreshMenu01(true)
                    refreshMenu02(false)
                }



                Menu.M2 -> {
                    findViewById<RecyclerView>(R.id.recycler_time_block_01).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.recycler_time_block_02).visibility = View.VISIBLE
                    mTimingAdapter02.setData(it)
                    refreshMenu01(false)
                    refreshMenu02(true)
                }
            }
        }
    }

    /**
     * Each list has its own vertical LinearLayoutManager and its own adapter, so the two
     * selections are kept apart.
     */
    private fun initRecyclerViews() {
        (findViewById<RecyclerView>(R.id.recycler_time_block_01)).apply {
            layoutManager = LinearLayoutManager(this@TimingSetActivity)
            adapter = mTimingAdapter01
        }
        (findViewById<RecyclerView>(R.id.recycler_time_block_02)).apply {
            layoutManager = LinearLayoutManager(this@TimingSetActivity)
            adapter = mTimingAdapter02
        }
    }

    private fun refreshTitle(tabText:String) {
        findViewById<TextView>(R.id.tv_title).apply {
            text = tabText
        }
        findViewById<TextView>(R.id.tv_right).apply {
            text = "保存"
        }
    }

    companion object {

        /**
         * Public key under which createBundle stores the Timing as JSON.
         */
        const val TIMES = "_times_"
        private const val MENU = "_menu_"
        private const val YU_Yue_Open = "_yu_yue"
        /**
         * The same bundle shape starts this screen and carries its result, so the Menu ints here
         * must match the decoding in initialize.
         */
        private fun createBundle(times: Timing, menu: Menu, open:Boolean) = bundleOf(
            TIMES to times.toJson(),
            MENU to when (menu) {
                Menu.M1 -> 0
                Menu.M2 -> 1
            },
            YU_Yue_Open to open
        )

        /**
         * CLOSE and M1 both open on M1; only TimingUIMode.M2 opens on M2.
         */
        fun createIntent(activity: FragmentActivity, times: Timing, timingUIMode: TimingUIMode, open: Boolean): Intent {
            return Intent(activity, TimingSetActivity::class.java).apply {
                putExtras(
                        createBundle(
                                times,
                                when (timingUIMode) {
                                    TimingUIMode.CLOSE -> Menu.M1
                                    TimingUIMode.M1 -> Menu.M1
                                    TimingUIMode.M2 -> Menu.M2
                                },
                            open
                        )
                )
            }
        }

        /**
         * "3,,5" gives [3, 5] because empty pieces are dropped; blank input or any unparsable
         * piece such as "3,a" gives an empty array.
         */
        private fun str2times(str: String) = runCatching {
            if (str.isBlank()) intArrayOf()
            else str.split(",")
                    .filter { it.isNotEmpty() }
                    .map { it.toInt() }
                    .toIntArray()
        }.getOrElse {
            it.printStackTrace()
            intArrayOf()
        }

        /**
         * Joins with commas: [3, 4, 5] becomes "3,4,5".
         */
        private fun times2Str(times: IntArray) = times.joinToString(",")

        /**
         * Sends RESULT_OK with the Timing, the menu and open set to false, then finishes the
         * activity it runs on.
         */
        private fun FragmentActivity.returnResult(times: Timing, menu: Menu) {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtras(createBundle(times, menu, false))
            })
            finish()
        }

    }

}
