/*
 * Hosts two fragments under a title bar with drawer-mode pull-to-refresh, and drives loading
 * through a StatisticalDataViewModel scoped to the activity. Each load, whether triggered on
 * resume or by a refresh, sends a Load intent carrying a StatisticalReq built from a constant
 * string. The companion's jump always opens StatisticalComposeActivity, not this class, passing
 * the From_Device_Page flag as an extra.
 */
package com.pelralia.ns.ui.device.splus

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.billy.android.swipe.SmartSwipeRefresh
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.ui.common.initTitlesWithRightIcon
import com.pelralia.ns.ui.device.splus.composeui.StatisticalComposeActivity
import com.pelralia.ns.ui.device.splus.mvx.StatisticalContract
import com.pelralia.ns.ui.device.splus.mvx.StatisticalDataViewModel
import com.pelralia.ns.ui.device.splus.vo.StatisticalReq

@Deprecated("delete", ReplaceWith("StatisticalComposeActivity"))
class StatisticalDataActivity constructor(
    layoutResId: Int = R.layout.activity_device_splus_statistical_data
) : BaseActivity(layoutResId) {

    /**
     * Activity-scoped view model, so StatisticalDataFragment gets this same instance through
     * activityViewModels.
     */
    private val viewModel by viewModels<StatisticalDataViewModel>()

    override fun initialize() {
        super.initialize()

        // The third lambda handles the back action by finishing the activity, and the last lambda,
        // for the right-icon click, does nothing.
        initTitlesWithRightIcon(
            { setText("能耗查询") },
            { setImageResource(R.drawable.icon_add_time) },
            {
                finish()
            },
            {
            }
        )


        // On refresh, loadData only sends an intent, and finished(true) is called straight after,
        // so the indicator closes without waiting for the view model's result.
        mSmartSwipeRefresh = SmartSwipeRefresh.drawerMode(findViewById(R.id.content), false)
            .setDataLoader(object : SmartSwipeRefresh.SmartSwipeRefreshDataLoader {

                override fun onRefresh(ssr: SmartSwipeRefresh) {
                    loadData()
                    ssr.finished(true)
                }

                // Left empty because load-more is turned off just below.
                override fun onLoadMore(ssr: SmartSwipeRefresh) {

                }
            })
            .disableLoadMore()


        val top = StatisticalTopFragment.newInstance()
        val bottom = StatisticalDataFragment.newInstance()
        // replace swaps out whatever fragment each container already holds, and the tags let each
        // fragment be looked up later by name.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_top, top, "_StatisticalTopFragment_")
            .replace(R.id.fragment_bottom, bottom, "_StatisticalDataFragment_")
            .commit()

        // The block waits until the lifecycle reaches RESUMED before it runs, so the first load
        // does not start while the activity is still being set up.
        lifecycleScope.launchWhenResumed {
            loadData()
        }
    }

    private var mSmartSwipeRefresh: SmartSwipeRefresh? = null

    private fun loadData() {
        viewModel.sendIntent(StatisticalContract.Intent.Load(StatisticalReq("456")))
    }

    companion object {
        /**
         * Extra key that StatisticalComposeActivity receives, carrying whether the caller came
         * from the device page.
         */
        const val From_Device_Page = "From_Device_Page"

        private const val COMPOSE = true

        private const val TAG = "_StatisticalDataActivity_"

        @JvmStatic
        fun jump(context: Context, fromDevicePage: Boolean = false) {
            val ext = bundleOf(

                From_Device_Page to fromDevicePage

            )

            // A non-Activity context has no task to start into, so only that branch adds
            // FLAG_ACTIVITY_NEW_TASK.
            if (context is Activity) {
                Intent(context, StatisticalComposeActivity::class.java).apply {
                    ext?.let { putExtras(it) }
                }.run {
                    context.startActivity(this)
                }

            } else {

                Intent(context, StatisticalComposeActivity::class.java).apply {
                    ext?.let { putExtras(it) }
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.run {
                    context.startActivity(this)
                }
            }
        }
    }
}
