/*
 * Base fragment that inflates the resId layout, calls initViewModel in onCreate and calls
 * initialize once the view exists. Loading requests go to the host's showLoading and
 * dismissLoading when the host is a BaseActivity. Otherwise the fragment keeps its own
 * LoadingDialog in its child fragment manager, guarded by a mutex.
 */
package com.pelralia.ns.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.wediget.LoadingDialog
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class BaseFragment(resId: Int) : Fragment(resId),UI {
    private var mLoadingDialog:LoadingDialog?=null
    private val loadingMutex= Mutex()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
    }

    protected fun showLoading(msg:String="") {
        val activity=requireActivity()
        // Delegating lets all fragments of one BaseActivity share the activity's single dialog
        // rather than each showing its own.
        if(activity is BaseActivity){
            activity.showLoading(msg)
        }else{
            lifecycleScope.launch {
                loadingMutex.withLock {
                    // The earlier dialog is dismissed before a new one replaces it, so this
                    // fragment does not leave it on screen.
                    mLoadingDialog?.dismiss()
                    mLoadingDialog = LoadingDialog.newInstance(msg).apply {
                        show(childFragmentManager, "showLoading")
                    }
                }
            }
        }
    }

    protected fun dismissLoading() {
        val activity=requireActivity()
        if(activity is BaseActivity){
            activity.dismissLoading()
        }else{
            lifecycleScope.launch {
                loadingMutex.withLock {
                    mLoadingDialog?.dismiss()
                    mLoadingDialog=null
                }
            }
        }
    }

    fun toast(msg: String) {
        ToastUtil.toast(msg)
    }
    open fun initViewModel() {}

    /**
     * this function call when view is initialize
     */
    override fun initialize() {}

    companion object {
    }


}
