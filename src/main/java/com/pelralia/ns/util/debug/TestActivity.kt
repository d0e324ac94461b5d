/*
 * Shows the activity_test layout and registers a lazily built LifecyclePlayer as an observer of
 * this activity's lifecycle from onCreate until onDestroy.
 */
package com.pelralia.ns.util.debug

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelralia.ns.R

class TestActivity : AppCompatActivity() {
    /**
     * Built on first access, which is the addObserver call in onCreate.
     */
    private val mLifecyclePlayer by lazy { LifecyclePlayer(lifecycle) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        lifecycle.addObserver(mLifecyclePlayer)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(mLifecyclePlayer)
    }
}
