/*
 * Shows a refreshable list of appointments and passes user actions to a view model as intents.
 * Pull-to-refresh sends a list intent, and results from the view model's flows fill the adapter
 * and stop the refresh. Tapping an item opens the settings screen for editing, and a long press
 * asks for confirmation before deleting. When a delete or edit succeeds, another refresh starts,
 * and a loading indicator covers each request.
 */
package com.pelralia.ns.ui.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.swipe.SmartSwipeRefresh
import com.pelralia.ns.AppointmentActivityTag
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.consumeWhenCreated
import com.pelralia.ns.base.getDisplayMsg
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.ui.common.initTitlesWithRightIcon
import com.pelralia.ns.ui.device.adapter.AppointmentAdapter
import com.pelralia.ns.ui.device.vm.AppointmentViewModel
import com.pelralia.ns.wediget.createConfirmDialog

/**
 * 预约列表页
 */
class AppointmentActivity @JvmOverloads constructor(resId: Int = R.layout.activity_appointment) :
    BaseActivity(resId) {

    private val viewModel: AppointmentViewModel by viewModels()

    private var mSmartSwipeRefresh: SmartSwipeRefresh? = null

    /**
     * Keeps the current confirmation dialog so its buttons can dismiss it; each long press
     * replaces it with a new dialog.
     */
    private var deleteDialog: AlertDialog? = null

    /**
     * The callbacks use this activity as context only when list items are touched, which happens
     * after the activity is set up.
     */
    private val mAdapter: AppointmentAdapter = AppointmentAdapter(
        onClick = { appointment: Appointment ->
            AppointmentSettingActivity.jump(context = this, add = false, appointment = appointment)
        },
        onLongClick = {
            deleteDialog = createConfirmDialog(
                this,
                title = "删除预约",
                msg = "确认删除当前预约？",
                leftView = {},
                leftAction = { deleteDialog?.dismiss() },
                rightView = {},
                rightAction = {
                    viewModel.sendIntent(AppointmentViewModel.Intent.Delete(it))
                    deleteDialog?.dismiss()
                },
                initValue = {}
            ).also { it.show() }
        },
        onEditClick = {
            viewModel.sendIntent(AppointmentViewModel.Intent.Edit(it))
        }
    )

    override fun initialize() {
        super.initialize()
        initTitlesWithRightIcon(
            titleView = { text = context.getString(R.string.appointment) },
            rightView = { setImageResource(R.drawable.icon_add_time) },
            back = { finish() },
            right = { AppointmentSettingActivity.jump(this, add = true, appointment = null) }
        )
        initRecyclerView()
        // A refresh only sends a list intent; the indicator stops when a non-null value reaches
        // deviceFlow or when listFlowX completes.
        mSmartSwipeRefresh = SmartSwipeRefresh.drawerMode(findViewById(R.id.rv), false)
            .setDataLoader(object : SmartSwipeRefresh.SmartSwipeRefreshDataLoader {
                override fun onRefresh(ssr: SmartSwipeRefresh) {
                    viewModel.sendIntent(AppointmentViewModel.Intent.List)
                }

                // Load-more is disabled below, so this callback never needs to do anything.
                override fun onLoadMore(ssr: SmartSwipeRefresh) {}
            }).disableLoadMore()
        initViewModel()
        // Along with onResume, this also refreshes, so the first resume can request the list
        // twice.
        lifecycleScope.launchWhenResumed {
            mSmartSwipeRefresh?.startRefresh()
        }
    }

    private fun initViewModel() {

        lifecycleScope.launchWhenResumed {
            viewModel.deviceFlow.collect {
                // Null emissions are skipped, so the current list stays on screen.
                it ?: return@collect
                mAdapter.setData(it)
                mSmartSwipeRefresh?.finished(true)
            }
        }


        // List results replace all adapter data, and completion stops the refresh indicator
        // whether or not the request succeeded.
        viewModel.listFlowX.consumeWhenCreated(this) {
            onSuccess {
                mAdapter.setData(it.data)
            }
            onStart {
            }
            onCompleted {
                mSmartSwipeRefresh?.finished(true)
            }
        }

        // A successful delete reloads the list, and failures are shown as a toast; the loading
        // dialog is shown on start and closed on completion in both cases.
        viewModel.deleteFlow.consumeWhenCreated(this) {
            onSuccess {
                mSmartSwipeRefresh?.startRefresh()
            }
            onStart {
                showLoading()
            }
            onFail {
                toast(it.getDisplayMsg())
            }
            onCompleted {
                dismissLoading()
            }
        }

        // Edits follow the same pattern as deletes: show loading, toast failures, and refresh on
        // success.
        viewModel.editFlowX.consumeWhenCreated(this) {
            onSuccess {
                mSmartSwipeRefresh?.startRefresh()
            }
            onStart {
                showLoading()
            }
            onFail {
                toast(it.getDisplayMsg())
            }
            onCompleted {
                dismissLoading()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes every time the screen returns, so changes made on the settings screen appear
        // when the user comes back.
        mSmartSwipeRefresh?.startRefresh()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@AppointmentActivity)
            adapter = mAdapter
        }
    }

    companion object {
        fun jump(context: Context) {
            // Calls AppointmentActivityTag.start on every navigation to this screen, before the
            // activity is launched.
            newTask()
            // A context that is not an activity has no task to join, so that branch must add
            // FLAG_ACTIVITY_NEW_TASK.
            if (context is Activity) {
                context.startActivity(Intent(context, AppointmentActivity::class.java))
            } else {
                val intent = Intent(context, AppointmentActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun newTask() {
            AppointmentActivityTag.start()
        }

        @JvmStatic
        fun add(tag: String, msg: String) {
            AppointmentActivityTag.add(tag, msg)
        }
    }

}
