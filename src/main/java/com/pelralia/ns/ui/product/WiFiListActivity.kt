/*
 * Shows a screen with a vertical list of WiFi entries under a title bar set up through
 * initTitlesWithRightIcon, which gets a title text, a refresh icon and a callback that closes the
 * screen. The list shows ten WiFi entries built from the numbers 1 to 10 through WiFiAdapter.
 */
package com.pelralia.ns.ui.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.data.model.WiFi
import com.pelralia.ns.ui.common.initTitlesWithRightIcon
import com.pelralia.ns.ui.product.adapter.WiFiAdapter

class WiFiListActivity(@LayoutRes resId: Int = R.layout.activity_wi_fi_list) :
    BaseActivity(resId) {

    override fun initialize() {
        super.initialize()
        initTitlesWithRightIcon({ setText("选择WiFi") }, {
            setImageResource(R.drawable.icon_refresh)
        }, { finish() }, {})
        initRecyclerView()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(this@WiFiListActivity)
            adapter = mAdapter
        }
    }

    /**
     * A property initializer runs while the activity is constructed, before any lifecycle
     * callback, so the adapter already exists when initRecyclerView attaches it.
     */
    private val mAdapter = WiFiAdapter((1..10).map {
        WiFi(it.toString())
    }) {

    }

    companion object {
        /**
         * A context that is not an Activity has no task to start into, so Android requires
         * FLAG_ACTIVITY_NEW_TASK there and throws without it.
         */
        fun jump(context: Context) {
            if (context is Activity) {
                context.startActivity(Intent(context, WiFiListActivity::class.java))
            } else {
                val intent = Intent(context, WiFiListActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
