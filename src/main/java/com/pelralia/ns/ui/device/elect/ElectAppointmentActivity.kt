/*
 * Shows the user's appointment list for an electric device and lets the user add, open, edit or
 * delete entries, with every action sent as an intent to the view model. The activity never
 * changes the list itself: the view model's list flow refills the adapter, and the effect flow
 * reports each action's result as loading, toasts or alert dialogs. Pull-to-refresh and each
 * resume send a List intent. The add icon is shown or hidden from the view model's addEnable flow.
 */
package com.pelralia.ns.ui.device.elect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.swipe.SmartSwipeRefresh
import com.pelralia.ns.R
import com.pelralia.ns.base.ActionParamState
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.ui.common.initTitlesWithRightIcon
import com.pelralia.ns.ui.device.AppointmentActivity
import com.pelralia.ns.ui.device.adapter.AppointmentAdapter
import com.pelralia.ns.ui.device.elect.mvx.AbsElectAppointmentViewModel
import com.pelralia.ns.ui.device.elect.mvx.ElectAppointmentViewModel
import com.pelralia.ns.ui.device.elect.mvx.ElectAppointmentViewModelForMqtt
import com.pelralia.ns.ui.device.vm.AddFailException
import com.pelralia.ns.util.extGone
import com.pelralia.ns.wediget.createConfirmDialog
import com.pelralia.ns.wediget.dialogAlertMsg
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ElectAppointmentActivity(
    @LayoutRes resId: Int = R.layout.activity_elect_appointment
) : BaseActivity(resId) {
    private var mSmartSwipeRefresh: SmartSwipeRefresh? = null
    /**
     * Holds the last delete confirmation dialog so its buttons can dismiss it. The button lambdas
     * read this field when clicked, so the assignment after show() is in place by then.
     */
    internal var deleteDialog: AlertDialog? = null
    internal val viewModel: ElectAppointmentViewModelForMqtt by viewModels()
    /**
     * A tap opens the settings screen in non-add mode for that item; a long press asks for
     * confirmation before deleting; the edit control resends the item as an Edit intent with its
     * own open value.
     */
    private val mAdapter = AppointmentAdapter(onClick = {
        ElectAppointmentSettingActivity.jump(this, false, it)
    }, onLongClick = {
        val dialog = createConfirmDialog(
            this@ElectAppointmentActivity,
            "删除预约",
            "确认删除当前预约？",
            leftView = {

            },
            leftAction = {
                deleteDialog?.dismiss()
            },
            rightView = {
            },
            rightAction = {
                viewModel.sendIntent(ElectAppointmentViewModel.Intent.Delete(it))
                deleteDialog?.dismiss()
            }
        ) {
        }
        dialog.show()
        deleteDialog = dialog
    }, onEditClick = {
        viewModel.sendIntent(ElectAppointmentViewModel.Intent.Edit(it.copy(open = it.open), true))
    })

    override fun initialize() {
        super.initialize()
        initTitlesWithRightIcon({
            setText(context.getString(R.string.appointment))
        }, {
            setImageResource(R.drawable.icon_add_time)
        }, {
            finish()
        }, {
            ElectAppointmentSettingActivity.jump(this, true, null)
        })

        initRecyclerView()
        // The refresh wraps the list view with load-more disabled, so onLoadMore is left empty.
        // Each refresh sends one List intent, and the refresh indicator stops only when a
        // ListEffect arrives in the Completed state.
        mSmartSwipeRefresh = SmartSwipeRefresh.drawerMode(findViewById(R.id.rv), false).setDataLoader(object :
            SmartSwipeRefresh.SmartSwipeRefreshDataLoader {
            override fun onRefresh(ssr: SmartSwipeRefresh) {
                viewModel.sendIntent(ElectAppointmentViewModel.Intent.List)
            }

            override fun onLoadMore(ssr: SmartSwipeRefresh) {

            }
        }).disableLoadMore()

        // The flows are collected before the first refresh, so the list result can reach the
        // adapter and stop the indicator.
        initViewModel(viewModel)
        lifecycleScope.launchWhenResumed {
            mSmartSwipeRefresh?.startRefresh()

        }
    }

    private fun initViewModel(vm: AbsElectAppointmentViewModel) {
        // Every collector uses flowWithLifecycle plus lifecycleScope, so effects delivered while
        // the activity is stopped are not handled until it starts again.
        vm.effect.flowWithLifecycle(lifecycle).onEach { effect ->
            when (effect) {
                is ElectAppointmentViewModel.Effect.ListEffect -> {
                    when (effect.state) {
                        is ActionParamState.Completed -> {
                            dismissLoading()
                            mSmartSwipeRefresh?.finished(true)
                        }
                        is ActionParamState.Fail -> {
                            toast(effect.state.msg)
                        }
                        else -> {

                        }
                    }
                }
                is ElectAppointmentViewModel.Effect.AddEffect -> {
                    when (effect.state) {
                        is ActionParamState.Completed -> {
                        }
                        is ActionParamState.Fail -> {
                        }
                        else -> {

                        }
                    }
                }
                is ElectAppointmentViewModel.Effect.DeleteEffect -> {
                    when (effect.state) {
                        is ActionParamState.Completed -> {
                            dismissLoading()
                        }
                        is ActionParamState.Fail -> {
                            toast(effect.state.msg)
                        }
                        else -> {

                        }
                    }
                }
                is ElectAppointmentViewModel.Effect.EditEffect -> {
                    when (effect.state) {
                        is ActionParamState.Completed -> {
                            dismissLoading()
                        }
                        is ActionParamState.Fail -> {
                            // An AddFailException that carries an appointment gets a dialog that
                            // also shows that appointment. Any other failure shows the message
                            // with a hint to check the appointment time period added to the end.
                            if (effect.state.cause is AddFailException && effect.state.cause.appointment != null) {
                                dialogAlertMsg(
                                    this,
                                    effect.state.msg,
                                    effect.state.cause.appointment
                                )
                            } else {
                                dialogAlertMsg(
                                    this,
                                    effect.state.msg + " 请检查预约时间段"
                                )
                            }

                        }
                        else -> {

                        }
                    }
                }
            }
        }.launchIn(lifecycleScope)

        // Each new list emission replaces the adapter's data as a whole.
        vm.list.flowWithLifecycle(lifecycle).onEach {
            mAdapter.setData(it)
        }.launchIn(lifecycleScope)
        vm.addEnable.flowWithLifecycle(lifecycle).onEach {
            // The add icon's visibility follows addEnable: the inverse of each value is passed to
            // extGone, so it changes whenever the view model emits.
            findViewById<View>(R.id.iv_right).extGone(!it)
        }.launchIn(lifecycleScope)
    }

    override fun onResume() {
        super.onResume()
        // This refresh runs on every resume, including returns from the settings screen, so the
        // list shows any changes made there.
        mSmartSwipeRefresh?.startRefresh()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(
                this@ElectAppointmentActivity
            )
            adapter = mAdapter
        }
    }

    companion object {
        /**
         * Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
         * Activity, so only that case adds the flag.
         */
        fun jump(context: Context) {
            AppointmentActivity.newTask()

            if (context !is Activity) {
                val intent = Intent(
                    context,
                    ElectAppointmentActivity::class.java
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                context.startActivity(
                    Intent(
                        context,
                        ElectAppointmentActivity::class.java
                    )
                )
            }
        }
    }
}
