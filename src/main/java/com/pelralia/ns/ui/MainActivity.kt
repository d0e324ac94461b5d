/*
 * Hosts the app's main screen with two tabs, device and mine, each shown as a fragment in
 * R.id.content. initialize() wires the tab clicks, shows the device tab once the lifecycle is
 * created, loads user info, refreshes the token and starts AppService. It also sets a push tag
 * after a delay and watches UserHolder.tokenInvalid; on that signal it clears the user and sends
 * the user to the login screen. switchFragment() hides every known tab fragment and then adds or
 * shows the chosen one, all in one transaction.
 */
package com.pelralia.ns.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.AppHolder
import com.pelralia.ns.AppService
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.extLaunchWhenCreated
import com.pelralia.ns.data.module.jpush.JPushHolder
import com.pelralia.ns.ui.device.DeviceFragment
import com.pelralia.ns.ui.login.LoginActivity
import com.pelralia.ns.ui.mine.MineFragment
import com.gyf.barlibrary.ImmersionBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 首页
 */
class MainActivity(resId: Int = R.layout.activity_main) : BaseActivity(resId) {

    companion object {
        /**
         * A non-Activity context has no task to start into, so Android requires
         * FLAG_ACTIVITY_NEW_TASK there; an Activity context starts the screen in its own task.
         */
        fun jump(context: Context) {
            if (context is Activity)
                context.startActivity(Intent(context, MainActivity::class.java))
            else {
                val intent = Intent(context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    private val mMainViewModel by viewModels<MainViewModel>()

    override fun initStatusBar() {
        ImmersionBar.with(this).init()
    }

    override fun initialize() {
        super.initialize()
        LogUtil.i("initialize ${this.hashCode()}", "main")
        findViewById<TextView>(R.id.main_tab_device).clicks(lifecycleScope) {
            switchFragment(Tab.DeviceTab)
            // 打印上次配网的日志信息
            showLastConfigInfo()
        }
        findViewById<TextView>(R.id.main_tab_mine).clicks(lifecycleScope) {
            switchFragment(Tab.MineTab)
        }
        // The first tab is shown once the lifecycle reaches CREATED, and the device tab is marked
        // selected.
        lifecycleScope.launchWhenCreated {
            switchFragment(Tab.DeviceTab)
        }
        mMainViewModel.loadUserInfo()
        observerTokenInvalid() // token失效观察者

        lifecycleScope.launchWhenStarted { // 设置标签
            // Waits at least one second after STARTED before tagging the push registration with
            // the current user name.
            delay(1000)
            JPushHolder.setTag(applicationContext, UserHolder.sUserName)
        }

        AppService.start(this) // 启动服务
        mMainViewModel.refreshToken() // 刷新Token
    }

    private fun showLastConfigInfo() {
        lifecycleScope.launch {
            LogUtil.e("lastConfigWifi ："+AppHolder.sConfigLogger, "sConfigLogger")
        }

    }

    private fun observerTokenInvalid() {
        UserHolder.tokenInvalid.extLaunchWhenCreated(this@MainActivity) {
            toast("登录过期")
            LogUtil.i("UserHolder.tokenInvalid come!", "token")
            // The name is read before UserHolder.clear() so the value handed to the login screen
            // is the one held before clearing.
            val name = UserHolder.sUserName
            UserHolder.clear()
            LoginActivity.jump(this@MainActivity, name)
            finish()
        }
    }

    private fun switchFragment(tab: Tab) {
        val transition = supportFragmentManager.beginTransaction()

        // Tab
        val mDeviceTabView = findViewById<TextView>(R.id.main_tab_device)
        val mMineTabView = findViewById<TextView>(R.id.main_tab_mine)

        // 隐藏所有Fragment
        var fragment: Fragment?
        fragment = supportFragmentManager.findFragmentByTag(Tab.DeviceTab.value)
        fragment?.let { transition.hide(it) }

        fragment = supportFragmentManager.findFragmentByTag(Tab.MineTab.value)
        fragment?.let { transition.hide(it) }

        // Each tab fragment is looked up by tag and reused if present. On the first call neither
        // exists, so both are created but only the chosen one is added. The other instance is
        // dropped and is created again when its tab is first picked.
        val deviceFragment = supportFragmentManager.findFragmentByTag(Tab.DeviceTab.value) ?: DeviceFragment.newInstance()
        val mineFragment = supportFragmentManager.findFragmentByTag(Tab.MineTab.value) ?: MineFragment.newInstance()
        when (tab) {
            is Tab.DeviceTab,
            is Tab.Init -> {
                mDeviceTabView.isSelected = true
                mMineTabView.isSelected = false
                addOrShow(transition, deviceFragment, tab)
            }

            is Tab.MineTab -> {
                mDeviceTabView.isSelected = false
                mMineTabView.isSelected = true
                addOrShow(transition, mineFragment, tab)
            }
        }
        currentTab = tab
        transition.commit()

    }

    private var currentTab: Tab = Tab.Init

    private fun addOrShow(
        transition: FragmentTransaction,
        fragment: Fragment,
        tab: Tab
    ) {
        // A fragment is added only once. Later switches only show it, so its state survives while
        // it is hidden.
        if (!fragment.isAdded) {
            transition.add(R.id.content, fragment, tab.value)
        }
        transition.show(fragment)
    }

    /**
     * Init uses the device tag, so lookups for the initial tab find the same fragment as
     * DeviceTab. switchFragment handles both cases in one branch.
     */
    private sealed class Tab(val value: String) {
        object DeviceTab : Tab("DeviceTab")
        object MineTab : Tab("MineTab")
        object Init : Tab("DeviceTab")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
