/*
 * Lets the user edit their nickname. The field is prefilled from the held user info, and the
 * watcher keeps the clear icon and the title bar's right-hand text in step with it. Tapping that
 * text sends an edit-name intent to the view model. The editName result shows a loading dialog
 * while pending, closes the screen when its data is true, and shows a toast otherwise.
 */
package com.pelralia.ns.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.consumeWhenCreated
import com.pelralia.ns.ui.common.initTitlesWithRightText
import com.pelralia.ns.ui.mine.vm.UserNameViewModel

class UserNickNameActivity(resId: Int = R.layout.activity_user_nick_name) : BaseActivity(resId) {

    val viewModel by viewModels<UserNameViewModel>()

    override fun initialize() {
        super.initialize()

        val iv_clear = findViewById<View>(R.id.iv_clear)
        val user_name = findViewById<EditText>(R.id.user_name)

        iv_clear.setOnClickListener {
            user_name.setText("")
        }

        user_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // INVISIBLE rather than GONE keeps the icon's space, so the layout does not
                    // shift as text appears or vanishes.
                    iv_clear.visibility = if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                    findViewById<TextView>(R.id.tv_right).apply {
                        // An empty field disables the right-hand action and dims it to half
                        // opacity.
                        isEnabled = s.isNotEmpty()
                        alpha = if (s.isNotEmpty()) 1f else 0.5f
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        initTitlesWithRightText({
            text = context.getString(R.string.user_info_neckname)
        }, {
            text = context.getString(R.string.complete)
        }, {
            finish()
        }, {

            // An empty name is never sent; the handler returns before reaching the view model.
            if (user_name.length() == 0) {
                return@initTitlesWithRightText
            }
            val userName = user_name.text.toString()
            viewModel.sendIntent(UserNameViewModel.Intent.EditName(userName))
        })

        // The watcher is already registered, so this setText also sets the icon and button state
        // to match the prefilled name; with no user info it starts empty and disabled.
        val nickName = UserHolder.sUserInfo.value?.nickName ?: ""
        user_name.setText(nickName)

        viewModel.editName.consumeWhenCreated(this){

            onSuccess {
                if (it.data){
                    this@UserNickNameActivity.finish()
                }else {
                    toast("修改失败")
                }
            }

            onStart {
                showLoading("修改中")
            }

            onCompleted {
                dismissLoading()
            }

        }
    }


    companion object {
        fun jump(context: Context) {
            // A non-activity context has no task to join, so the intent needs
            // FLAG_ACTIVITY_NEW_TASK to start the screen.
            context.startActivity(if (context is Activity) {
                Intent(context, UserNickNameActivity::class.java)
            } else {
                Intent(context, UserNickNameActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            })
        }

    }
}
