/*
 * Base activity that sets the resId layout after the beforeSetContentView hook, styles the status
 * bar through ImmersionBar, then calls initialize. It also manages one shared loading dialog:
 * showLoading and dismissLoading launch coroutines on lifecycleScope that hold loadingMutex.
 * Inside the lock they reuse or replace the LoadingDialog kept in mLoadingDialog or found in the
 * fragment manager under a fixed tag. Subclasses customise behaviour through the open hooks.
 */
package com.pelralia.ns.base

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.wediget.LoadingDialog
import com.gyf.barlibrary.ImmersionBar
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class BaseActivity(val resId: Int, open val statusColorResId: Int=R.color.base_status_bar_color) : FragmentActivity(),UI {
    companion object{
        private const val TAG_LOADING_DIALOG="tag_loading_dialog"
        private fun printLoading(msg:String)=LogUtil.i(msg,"showLoading","cancellableTask")
        private fun printConsumeWhenCreated(msg:String)=LogUtil.i(msg,"consumeWhenCreated","cancellableTask")
    }
    private var mLoadingDialog:LoadingDialog?=null
    private val loadingMutex= Mutex()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeSetContentView()
        setContentView(resId)
        initStatusBar()
        initialize()
        // Returning false removes the idle handler after its first run, so
        // doSomethingWhenUiDrawComplete is called once, the first time the main queue goes idle
        // after creation.
        Looper.myQueue().addIdleHandler {
            doSomethingWhenUiDrawComplete()
            false
        }
    }
    /**
     * 显示加载框，并更新信息
     *  @param msg 加载提示
     */
    open fun showLoading(msg:String="") {
        printLoading("showLoading(msg=$msg) @${mLoadingDialog?.hashCode()}")
        lifecycleScope.launch {
            loadingMutex.withLock {
                (mLoadingDialog?:tryGetLoadingDialog()?.takeUnless { it.isResumed && it.dialog?.isShowing == false }).let {
                    if(it==null){
                        mLoadingDialog = LoadingDialog.newInstance(msg).apply {
                            show(supportFragmentManager, TAG_LOADING_DIALOG)
                        }
                        printLoading("new-> ${mLoadingDialog?.hashCode()}")
                    }else{
                        mLoadingDialog = it
                        it.updateMsg(msg)
                        printLoading("has0->${mLoadingDialog?.hashCode()}")
                    }
                }
            }
        }
    }
    /**
     * 关闭加载
     */
    open fun dismissLoading() {
        printLoading("dismissLoading() @${mLoadingDialog?.hashCode()}")
        lifecycleScope.launch {
            // Dismisses the held dialog or, failing that, the one found by tag, then clears the
            // reference so the next showLoading looks again.
            loadingMutex.withLock {
                (mLoadingDialog ?: tryGetLoadingDialog())?.dismiss()
                printLoading("dismissLoading()->has @${mLoadingDialog?.hashCode()}")
                mLoadingDialog=null
            }
        }
    }

    private fun tryGetLoadingDialog():LoadingDialog?{
        // Yields null when no fragment has the tag or the fragment found is not a LoadingDialog.
        return supportFragmentManager.findFragmentByTag(TAG_LOADING_DIALOG) as? LoadingDialog
    }

    fun toast(msg: String) {
        ToastUtil.toast(msg)
    }

    override fun onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy()
        dismissLoading()
    }

    open fun initStatusBar(){
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(statusColorResId)   // 颜色
            .statusBarDarkFont(true)     //修改状态栏字体图标颜色
            .init()
    }
    open fun beforeSetContentView(){

    }
    open fun doSomethingWhenUiDrawComplete(){

    }

    override fun initialize() {}


}
