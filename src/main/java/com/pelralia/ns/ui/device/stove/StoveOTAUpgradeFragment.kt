/*
 * Shows the stove firmware upgrade screen, driven by a view model shared with the hosting
 * activity. The upgrade button sends an Upgrade intent, and the view model answers through two
 * streams. State updates with the Upgrade variant fill in the versions and release notes. One-off
 * effects switch the button between its busy and ready looks and hide the countdown tip. Views are
 * looked up by id on each update, so updates that arrive while no view exists are dropped by the
 * safe calls.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.clicks
import com.pelralia.ns.data.module.mqtt.data.ota.OtaDetail
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.Effect.CountDown
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.Effect.UpgradeEffect
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class StoveOTAUpgradeFragment(resId: Int = R.layout.fragment_stove_ota_upgrade) :
  BaseFragment(resId) {

  /**
   * Scoped to the activity, so the instance survives recreation of this fragment and is shared
   * with anything else in the activity that asks for it.
   */
  private val viewModel: StoveOtaViewModel by activityViewModels()

  override fun initialize() {
    super.initialize()
    // The click handler is wired only if the view already exists when initialize runs.
    this.view?.let { initView(it) }

    // Only the Upgrade variant changes the screen; Latest, a null state and any other variant
    // leave the texts as they are.
    viewModel.state.flowWithLifecycle(lifecycle).onEach { state ->
      when (val otaData = state?.otaData) {
        is OtaData.Latest -> {
        }
        is OtaData.Upgrade -> otaData.also {
          refreshState(it.version, it.value)
        }
        else -> {
        }
      }
    }.launchIn(lifecycleScope)

    viewModel.effect.flowWithLifecycle(lifecycle).onEach { effect ->
      when (effect) {
        // Start dims and disables the button so a second Upgrade intent cannot be sent from it;
        // Fail and Complete both restore the enabled, fully opaque look.
        UpgradeEffect.Start -> {
          view?.findViewById<TextView>(R.id.action_upgrade)?.apply {
            text = "升级中..."
            setEnabled(false)
            setAlpha(0.3f)
          }
        }
        is UpgradeEffect.Fail -> {
          view?.findViewById<TextView>(R.id.action_upgrade)?.apply {
            text = "立即升级"
            setEnabled(true)
            setAlpha(1f)
          }
        }
        UpgradeEffect.Complete -> {
          view?.findViewById<TextView>(R.id.action_upgrade)?.apply {
            text = "立即升级"
            setEnabled(true)
            setAlpha(1f)
          }
        }
        is UpgradeEffect.Success -> {
        }
        is CountDown -> {
          view?.findViewById<TextView>(R.id.tips_count)?.apply {
            visibility = View.GONE
            text = ""
          }
        }
        else -> {}
      }
    }.launchIn(lifecycleScope)
  }

  /**
   * The current version comes from the state, while the latest version and the release notes come
   * from the detail.
   */
  private fun refreshState(cur: String, detail: OtaDetail) {

    view?.findViewById<TextView>(R.id.iv_version_latest)?.text =
      String.format("最新版本：%s", detail.version)
    view?.findViewById<TextView>(R.id.iv_version_cur)?.text =
      String.format("当前版本：%s", cur)
    view?.findViewById<TextView>(R.id.tv_upgrade_content)?.text =
      detail.remark

  }

  private fun initView(root: View) {
    // Clicks are collected in the view lifecycle scope, so the handler stops when the view is
    // destroyed.
    root.findViewById<View>(R.id.action_upgrade)
      .clicks()
      .onEach {
        viewModel.sendIntent(StoveOtaContract.Intent.Upgrade)
      }
      .launchIn(viewLifecycleOwner.lifecycleScope)
  }

  companion object {
    fun newInstance(): StoveOTAUpgradeFragment {
      val fragment = StoveOTAUpgradeFragment()
      val bundle = bundleOf()
      fragment.arguments = bundle
      return fragment
    }
  }
}
