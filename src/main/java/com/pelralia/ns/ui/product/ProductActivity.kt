/*
 * Hosts the device selection screen, placing a category fragment and a list fragment into two
 * containers and asking the view model to load product categories. A hidden debug view counts
 * rapid taps. Once the count passes ten, it flips UserHolder.sFactoryMode and asks the view model
 * to reload products. A coroutine job resets the count after one second without a tap.
 */
package com.pelralia.ns.ui.product

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.product.vm.ProductIntent
import com.pelralia.ns.ui.product.vm.ProductViewModelX
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 选择需要添加的设备
 */
class ProductActivity(@LayoutRes resId: Int = R.layout.activity_product) : BaseActivity(resId) {

    /**
     * The viewModels delegate creates the view model lazily, scopes it to this activity, and keeps
     * it across configuration changes.
     */
    private val viewModelX by viewModels<ProductViewModelX>()

    /**
     * This pending reset job is replaced on every tap, so at most one reset waits at a time.
     */
    private var mClickJob: Job? = null
    private var mClickTime = 0


    override fun initialize() {
        super.initialize()
        initTitles {
            text = getString(R.string.product_select_device)
        }
        initViewModel()

        val fm = supportFragmentManager
        fm.beginTransaction()
            .add(R.id.content_bottom, ProductCategoryFragment.newInstance())
            .add(R.id.content_right, ProductListFragment.newInstance())
            .commit()

        //获取所有商品分类
        viewModelX.sendIntent(ProductIntent.LoadProductCategory(true))

        initFactory()
    }

    /**
     * With level ERROR, any call to this method fails to compile.
     */
    @Deprecated(message = "不用fragment", level = DeprecationLevel.ERROR)
    private fun showFullScreen(fragment: Fragment){
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_full, fragment, FULL_SCREEN)
            .commit()
    }

    companion object {
        private const val FULL_SCREEN = "fullScreen"

        fun skip(activity: Activity) {
            val intent = Intent(activity, ProductActivity::class.java)
            bundleOf()
            activity.startActivity(intent)
        }

        @JvmStatic
        fun skipForSingleTask(activity: ComponentActivity) {
            // With CLEAR_TOP, an existing ProductActivity in the task is brought forward and the
            // activities above it are removed. The calling activity is then finished.
            val intent = Intent(activity.application, ProductActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
            activity.finish()
        }
    }

    //连续点击超过10次切换工厂模式，1秒内没有再点击则重新计数
    private fun initFactory(){
        findViewById<View>(R.id.debug).setOnClickListener {
            LogUtil.e(" time = $mClickTime", "sFactoryMode")
            // Cancelling the pending reset makes the one-second window restart from the latest
            // tap.
            mClickJob?.cancel().also { mClickJob = null }
            // The check uses the count from earlier taps. Taps one to eleven raise the count from
            // 0 to 11, so the twelfth tap is the one that toggles.
            if(mClickTime > 10){
                val open = !UserHolder.sFactoryMode
                // Resetting the count means the next toggle needs a full new series of taps.
                mClickTime = 0
                UserHolder.sFactoryMode = open
                refreshData(open)
                toast("工厂模式${if(open) "打开" else "关闭"}")
            }else{
                mClickTime++
                mClickJob = lifecycleScope.launch {
                    delay(1000)
                    // This line is reached only when a full second passes without another tap
                    // cancelling the job.
                    mClickTime = 0
                }
            }
        }
    }

    //工厂模式切换后重新加载商品
    private fun refreshData(open: Boolean) {
        viewModelX.sendIntent(ProductIntent.ReLoadProduct)
    }

    private fun initViewModel(){

    }
}
