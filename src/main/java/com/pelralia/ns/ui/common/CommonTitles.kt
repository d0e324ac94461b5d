/*
 * Sets up a shared title bar, found by fixed view ids, on an activity or on any view. Each helper
 * wires the back control's click, and in some variants a right icon or text, to caller callbacks.
 * It then runs the caller's configuration lambdas on the found views. The current layout is
 * expected to contain these ids.
 */
package com.pelralia.ns.ui.common

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.DrawableRes
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.clicks

/**
 * In the activity variants, back defaults to finish(), so omitting it closes the screen.
 */
fun ComponentActivity.initTitles(
    back: () -> Unit = { finish() },
    titleView: TextView.() -> Unit
) {
    findViewById<View>(R.id.iv_title_back)
        .run { clicks(lifecycleScope) { back() } }
    findViewById<TextView>(R.id.tv_title).run(titleView)
}

fun ComponentActivity.initTitlesWithRightIcon(
    titleView: TextView.() -> Unit,
    rightView: ImageView.() -> Unit,
    back: () -> Unit = { finish() },
    right: () -> Unit
) {
    findViewById<View>(R.id.iv_title_back)
        .run { clicks(lifecycleScope) { back() } }
    findViewById<ImageView>(R.id.iv_right).apply {
        // The caller's styling runs first; the tap then triggers right().
        rightView(this)
        setOnClickListener { right() }
    }
    findViewById<TextView>(R.id.tv_title).run(titleView)
}

fun ComponentActivity.initTitlesWithRightText(
    titleView: TextView.() -> Unit,
    rightView: TextView.() -> Unit,
    back: () -> Unit = { finish() },
    right: () -> Unit
) {
    findViewById<View>(R.id.iv_title_back)
        .run { clicks(lifecycleScope) { back() } }
    findViewById<TextView>(R.id.tv_right).apply {
        rightView(this)
        clicks(lifecycleScope) { right() }
    }
    findViewById<TextView>(R.id.tv_title).run(titleView)
}

/**
 * In the view variant, back defaults to doing nothing. The back image is replaced with backResId.
 */
fun View.initTitles(
    back: () -> Unit = {},
    titleView: TextView.() -> Unit,
    @DrawableRes backResId: Int = R.drawable.icon_back_close
) {
    findViewById<ImageView>(R.id.iv_title_back).run {
        setOnClickListener { back() }
        setImageResource(backResId)
    }
    findViewById<TextView>(R.id.tv_title).run(titleView)
}

/**
 * Reruns only the title configuration, for example to change the text after initTitles.
 */
fun ComponentActivity.updateTitles(titleView: TextView.() -> Unit) {
    findViewById<TextView>(R.id.tv_title).run(titleView)
}
