/*
 * Shows the signed-in user's profile and the app's version and update state, and wires the
 * settings rows: profile, agreements, password, logout and update. initViewModel starts three
 * collectors. One reads user info from UserHolder while the fragment is resumed. Two read
 * MineViewModel's download effects and version text while it is started. initialize sets up the
 * click handlers, shows the installed version and then asks the view model to check for updates.
 * onResume reloads the user info. The version row is clickable only after updateVersion gets a new
 * version, and its confirm dialog starts the download that the effect collector then tracks.
 */
package com.pelralia.ns.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pelralia.ns.App
import com.pelralia.ns.AppHolder
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.viewbinding.viewBindingFragment
import com.pelralia.ns.data.model.displayName
import com.pelralia.ns.data.repository.apk.CheckApkManager
import com.pelralia.ns.databinding.FragmentMainMineBinding
import com.pelralia.ns.ui.WebActivity
import com.pelralia.ns.ui.login.LoginActivity
import com.pelralia.ns.ui.mine.vm.MineViewModel
import com.pelralia.ns.ui.mine.vm.TextState
import com.pelralia.ns.util.setProfile
import com.pelralia.ns.wediget.BottomSheetDialog
import com.pelralia.ns.wediget.LoadingDialog
import com.pelralia.ns.wediget.confirmAppUpdateDialog
import com.pelralia.ns.wediget.createBottomConfirmDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn

class MineFragment(layoutId: Int = R.layout.fragment_main_mine) : BaseFragment(layoutId) {

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment().apply { arguments = bundleOf() }
        }
    }

    private var mClickTime = 0
    private var mClickJob: Job? = null

    /**
     * Holds the current download dialog so a later Start can dismiss it before showing another,
     * and Complete can close it.
     */
    private var _loadingDialog: LoadingDialog? = null
    /**
     * Holds the current logout dialog so opening it again dismisses the earlier one first.
     */
    private var logoutDialog: BottomSheetDialog? = null

    private val binding by viewBindingFragment(FragmentMainMineBinding::bind)
    private val mMineViewModel: MineViewModel by viewModels()

    override fun initViewModel() {
        super.initViewModel()
        UserHolder.sUserInfo.let {
            // launchWhenResumed suspends collection while the fragment is not resumed and resumes
            // it on return.
            lifecycleScope.launchWhenResumed {
                it.collect { info ->
                    if (info == null) {
                        binding.ivUser.setProfile(UserHolder.sProfile, R.drawable.me_avtar_120)
                    } else {
                        binding.tvUserName.text = info.displayName
                        binding.tvUserPhone.text = info.phone
                        // A blank headImg falls back to UserHolder.sProfile, with me_avtar_120 as
                        // the default in every case.
                        if (info.headImg.isBlank()) {
                            binding.ivUser.setProfile(UserHolder.sProfile, R.drawable.me_avtar_120)
                        } else {
                            binding.ivUser.setProfile(info.headImg, R.drawable.me_avtar_120)
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            // Collection is cancelled when the lifecycle drops below STARTED and restarts when the
            // fragment is started again.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mMineViewModel.downloadEffectFlow.collect { effect ->
                    when (effect) {
                        is CheckApkManager.Effect.Start -> {
                            showDownload()
                        }
                        is CheckApkManager.Effect.Progress -> {
                            // The progress value replaces the version text as a plain string, for
                            // example 42 becomes "42". It stays until infoFlow emits again.
                            refreshDownloadInfo("${effect.progress}")
                        }
                        is CheckApkManager.Effect.Fail -> {
                            toast("下载失败")
                        }
                        is CheckApkManager.Effect.Success -> {
                        }
                        is CheckApkManager.Effect.Complete -> {
                            hideDownload()
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mMineViewModel.infoFlow.collect {
                    // Version shows highlighted new-version text and enables the row, Normal shows
                    // plain text and disables it, and DownLoad writes its message into the same
                    // text view.
                    when (it) {
                        is TextState.Version -> updateVersion(true, it.version)
                        is TextState.Normal -> updateVersion(false, it.version)
                        is TextState.DownLoad -> refreshDownloadInfo(it.msg)
                    }
                }
            }
        }
    }

    private fun showDownload() {
        // Dismissing first keeps repeated Start effects from stacking loading dialogs.
        _loadingDialog?.dismiss()
        _loadingDialog = LoadingDialog.newInstance("正在下载更新中...")
            .also { it.show(parentFragmentManager, "_showDownloading_") }
    }

    private fun hideDownload() {
        // The reference is kept after dismissal; showDownload replaces it on the next Start.
        _loadingDialog?.dismiss()
    }

    private fun refreshDownloadInfo(msg: String) {
        binding.tvVersionValue.text = msg
    }

    override fun initialize() {
        super.initialize()

        binding.ivUser.apply {
            clicks(500) {
                // Every clicks flow is collected with launchIn on lifecycleScope, so its handler
                // stops when that scope is cancelled.
                UserInfoActivity.jump(requireActivity())
            }.launchIn(lifecycleScope)
        }

        binding.tvUserName.apply {
            clicks(500) {
                LogUtil.e(AppHolder.sMqttLogger, "sMqttLogger")
            }.launchIn(lifecycleScope)
            // Returning true consumes the long click, so no further long-click handling runs.
            setOnLongClickListener { true }
        }

        /**
         *  检查更新
         */
        binding.contentVersion.apply {
            clicks(500) {
                // The check result is read at click time; if it is null, the dialog shows an empty
                // description.
                val checkData = mMineViewModel.checkDataFlow.value
                confirmAppUpdateDialog(requireActivity(), checkData?.describe ?: "", cancel = {

                }, confirm = {
                    mMineViewModel.startDownload()

                })
            }.launchIn(lifecycleScope)
        }

        binding.contentFactory.apply {
            clicks(500) {
                // Clicking this row sets UserHolder.sLogger to false.
                UserHolder.sLogger = false
            }.launchIn(lifecycleScope)
        }


        /**
         *  用户协议
         */
        binding.contentUserAgreement.apply {
            clicks(500) {
                WebActivity.jump(
                    requireContext(), "https://portal.example/protocol/user_agreement.html",
                    getString(R.string.mine_user_agreement)
                )
            }.launchIn(lifecycleScope)
        }
        /**
         *  隐私政策
         */
        binding.contentPrivacyPolicy.apply {
            clicks(500) {
                WebActivity.jump(
                    requireContext(), "https://portal.example/protocol/register_agreement.html",
                    getString(R.string.mine_privacy_policy)
                )
            }.launchIn(lifecycleScope)
        }

        /**
         *  修改密码
         */
        binding.contentPassword.apply {
            // Both the password row and its top view are hidden, and a View that is GONE receives
            // no clicks.
            visibility = View.GONE
            binding.contentPasswordTop.visibility = View.GONE
            clicks(500) {
                PasswordActivity.jump(requireActivity(), true)
            }.launchIn(lifecycleScope)
        }
        /**
         *  退出登录
         */
        binding.contentLogout.apply {
            clicks(500) {
                // On confirm, the user state is cleared, the login screen is started and the
                // hosting activity is finished, so the login screen takes its place.
                alertLogout {
                    UserHolder.clear()
                    requireActivity().apply {
                        if (this is Activity) {
                            startActivity(Intent(this, LoginActivity::class.java))
                        } else {
                            val loginIntent = Intent(this, LoginActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            startActivity(loginIntent)
                        }
                        // finish is called after startActivity, so the login activity is already
                        // launched when this one closes.
                        finish()
                    }
                }
            }.launchIn(lifecycleScope)
        }


        // Shows the installed version as plain, non-clickable text until check() may emit a
        // Version state that marks a newer one.
        updateVersion(false, App.appVersion)
        mMineViewModel.check()
    }

    override fun onResume() {
        super.onResume()
        /**
         *  检查用户信息更新
         */
        mMineViewModel.loadUserInfo()
    }


    /**
     * Both buttons dismiss the dialog; confirm then runs the caller's action.
     */
    private fun alertLogout(confirm: () -> Unit) {
        logoutDialog?.dismiss()
        logoutDialog = createBottomConfirmDialog(getString(R.string.user_info_confirm_logout_info),
            getString(R.string.user_info_confirm_logout),
            {
                logoutDialog?.dismiss()
                confirm()
            },
            getString(R.string.cancel),
            {
                logoutDialog?.dismiss()
            }).also {
            it.show(parentFragmentManager, "alertLogout")
        }
    }

    /**
     * hasNew controls the color, the prefix and whether the row takes clicks. For example, true
     * with "2.1.0" gives the mine_find_new_version text followed by "2.1.0" in color_red_app_80
     * and a clickable row. False with "2.1.0" gives just "2.1.0" in color_text_h3 and a row that
     * does not take clicks.
     */
    private fun updateVersion(hasNew: Boolean, version: String) {
        binding.apply {
            if (hasNew) {
                tvVersionValue.setTextColor(resources.getColor(R.color.color_red_app_80))
                tvVersionValue.setText(getString(R.string.mine_find_new_version) + version)
            } else {
                tvVersionValue.setTextColor(resources.getColor(R.color.color_text_h3))
                tvVersionValue.setText(version)
            }
            contentVersion.isClickable = hasNew
        }
    }

}
