/*
 * Splash screen that waits briefly and then opens MainActivity or LoginActivity, depending on
 * UserHolder.sIsLogin. Before the content view is set, it closes itself if it was launched from
 * the launcher into a task that is already running. That way the existing screens come back
 * instead of a second splash. The splash finishes itself after forwarding, so it never stays on
 * the back stack.
 */
package com.pelralia.ns.ui

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.ui.login.LoginActivity
import com.gyf.barlibrary.ImmersionBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity(R.layout.activity_splash) {

    override fun beforeSetContentView() {
        super.beforeSetContentView()
        //对启动页面特殊处理
        if (!isTaskRoot) {
            // 如果你的应用不是root activity页

            val intent = intent //通过当前的intent获取
            intent?.run {
                val action = action

                if (hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    //如果是有要点击才打开的程序点击home键以及其它操作后，点击桌面的图标
                    //点击出现的界面代码 并且intent带有系统数据
                    finish()
                }
            }
        }
    }

    override fun initialize() {
        super.initialize()
        delay()
    }

    private fun delay() {
        // lifecycleScope cancels this coroutine if the activity is destroyed during the wait, so
        // no navigation happens after that.
        lifecycleScope.launch {
            delay(500)
            // The login flag is read after the 500 ms wait, not when the activity is created.
            if (UserHolder.sIsLogin) {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            } else {
                startActivity(Intent(
                    this@SplashActivity,
                    LoginActivity::class.java
                ))
            }
            // Finishing here removes the splash, so pressing back on the next screen does not
            // return to it.
            finish()
        }
    }

    override fun initStatusBar() {
        // Applies ImmersionBar's default status bar setup.
        ImmersionBar.with(this).init()
    }
}
