/*
 * Shows the user's profile screen with avatar and nickname, and links to the nickname and account
 * screens and to logout. Tapping the avatar opens a sheet to use the camera or gallery. Once
 * permissions are granted, the chosen path is saved to UserHolder.sProfile, shown at once, and
 * sent to the view model as an Upload intent. Upload and load progress come back through the view
 * model's flows as a loading dialog or toasts. While the screen is resumed, the nickname and
 * avatar follow UserHolder.sUserInfo, and logout runs only after a confirm sheet.
 */
package com.pelralia.ns.ui.mine

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.base.getDisplayMsg
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.mine.vm.UserInfoViewModel
import com.pelralia.ns.util.pictureselector.suspendOpenCamera
import com.pelralia.ns.util.pictureselector.suspendOpenGallery
import com.pelralia.ns.util.setProfile
import com.pelralia.ns.wediget.BottomSheet2Dialog
import com.pelralia.ns.wediget.BottomSheetDialog
import com.pelralia.ns.wediget.createBottomConfirmDialog
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * @description 用户信息 Activity
 */
class UserInfoActivity(res: Int = R.layout.activity_user_info) : BaseActivity(res) {
    companion object {
        fun jump(context: Context) {
            // An Activity can start another one in its own task, so no flag is added in that case.
            if (context is Activity) {
                context.startActivity(Intent(context, UserInfoActivity::class.java))
            } else {
                val intent = Intent(
                    context,
                    UserInfoActivity::class.java
                )
                // Starting an Activity from a non-Activity context such as the application context
                // needs FLAG_ACTIVITY_NEW_TASK, or Android rejects the call.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    override fun initialize() {
        super.initialize()
        initTitles { text = "个人中心" }
        findViewById<ImageView>(R.id.iv_user_header).apply {
            // Each clicks flow is launched in lifecycleScope, so its listener coroutine is
            // cancelled when the activity is destroyed.
            clicks {
                selectPic()
            }.launchIn(lifecycleScope)
        }
        findViewById<View>(R.id.content_nickname).apply {
            clicks {
                UserNickNameActivity.jump(this@UserInfoActivity)
            }.launchIn(lifecycleScope)
        }
        findViewById<View>(R.id.content_account).apply {
            clicks {
                AccountActivity.jump(this@UserInfoActivity)
            }.launchIn(lifecycleScope)
        }
        findViewById<View>(R.id.content_logout).apply {
            clicks {
                // The session is cleared and the app restarted only from the confirm button of the
                // logout sheet.
                alertLogout {
                    UserHolder.clear()
                    App.reStart()
                }
            }.launchIn(lifecycleScope)
        }

        // A loading dialog appears when an upload starts and closes when it completes, whatever
        // the result; failures are shown as a toast.
        userInfoViewModel.uploadFlow.consumeWhenResumed(this) {
            onStart { showLoading("正在上传") }
            onCompleted { dismissLoading() }
            onSuccess {

            }
            onFail {
                toast(it.getDisplayMsg())
            }
        }
        userInfoViewModel.loadUserInfoFlow.consumeWhenResumed(this) {
            onStart { showLoading("加载用户信息...") }

            onCompleted { dismissLoading() }
            onFail { toast(it.getDisplayMsg()) }
        }
        // The stored local path is shown first, so a just-picked avatar is visible before user
        // info arrives. Each later sUserInfo emission replaces it with headImg, or an empty path
        // when the user is null.
        lifecycleScope.launchWhenResumed {
            updateHead(UserHolder.sProfile)
            UserHolder.sUserInfo.collect {
                findViewById<TextView>(R.id.tv_nickname).text =
                    it?.getDisplayName() ?: "-"
                updateHead(it?.headImg ?: "")
            }
        }

    }

    /**
     * This is created lazily on first access, which happens in initialize.
     */
    private val userInfoViewModel: UserInfoViewModel by viewModels()
    private fun checkPermission(success: () -> Unit) {
        // Storage and camera are requested together for both camera and gallery, so success runs
        // only if both are granted. Otherwise the denied list is shown in a long toast.
        PermissionX.init(this)
            .permissions(WRITE_EXTERNAL_STORAGE, CAMERA)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "Core fundamental are based on these permissions",
                    "OK",
                    "Cancel"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    success()
                } else {
                    Toast.makeText(
                        this,
                        "These permissions are denied: $deniedList",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }

    private var selectPicDialog: BottomSheet2Dialog? = null
    private fun selectPic() {
        // Any sheet still open is dismissed first, so repeated avatar taps do not stack sheets.
        selectPicDialog?.dismiss()
        selectPicDialog = BottomSheet2Dialog.newInstance(
            "拍摄一张照片",
            {
                selectPicDialog?.dismiss()
                // The sheet closes before the permission prompt, so the picker opens with no sheet
                // behind it.
                checkPermission { openCamera() }
            },
            "从相册选择照片",
            {
                selectPicDialog?.dismiss()
                checkPermission { openGallery() }
            },
            getString(R.string.cancel),
            {
                selectPicDialog?.dismiss()
            }
        )
        selectPicDialog?.show(supportFragmentManager, "selectPic")
    }


    private fun openGallery() {
        lifecycleScope.launch {
            val path = this@UserInfoActivity.suspendOpenGallery()
            // An empty path ends the coroutine, leaving the stored profile, the avatar and the
            // upload untouched.
            if (path.isEmpty()) return@launch
            // The path is stored and shown before the upload starts, so the avatar changes even
            // while the upload is pending or if it fails.
            UserHolder.sProfile = path
            updateHead(path)
            userInfoViewModel.sendIntent(UserInfoViewModel.Intent.Upload(path))
        }
    }

    private fun openCamera() {
        lifecycleScope.launch {
            val path = this@UserInfoActivity.suspendOpenCamera()
            // Same flow as the gallery branch: an empty result ends the coroutine, otherwise
            // store, show, then upload.
            if (path.isEmpty()) return@launch
            UserHolder.sProfile = path
            updateHead(path)
            userInfoViewModel.sendIntent(UserInfoViewModel.Intent.Upload(path))
        }
    }

    private fun updateHead(path: String) {
        // The me_avtar_88 drawable is passed to setProfile together with the path.
        findViewById<ImageView>(R.id.iv_user_header).setProfile(path, R.drawable.me_avtar_88)
    }

    private var logoutDialog: BottomSheetDialog? = null
    private fun alertLogout(confirm: () -> Unit) {
        logoutDialog?.dismiss()
        logoutDialog = createBottomConfirmDialog(
            getString(R.string.user_info_confirm_logout_info),
            getString(R.string.user_info_confirm_logout),
            {
                // The action runs before the sheet is dismissed, so clearing the session and
                // restarting happen with the sheet still attached.
                confirm()
                logoutDialog?.dismiss()
            },
            getString(R.string.cancel),
            {
                logoutDialog?.dismiss()
            }
        )
        logoutDialog?.show(supportFragmentManager, "alertLogout")
    }
}
