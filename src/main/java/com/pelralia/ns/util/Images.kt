/*
 * Loads images from a path into ImageViews with Glide, center-cropped and showing the default icon
 * while loading and on error. setProfile can add a circle crop, and setDeviceIcon also keeps
 * memory caching and caches transformed resources on disk.
 */
package com.pelralia.ns.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

fun ImageView.setProfile(path: String, defaultIcon: Int, circle: Boolean = true) {
    val options = RequestOptions().centerCrop()
        .placeholder(defaultIcon)
        .error(defaultIcon)
    if (circle) {
        // Adds the circle crop to the same options object that is applied below.
        options.optionalCircleCrop()
    }
    Glide.with(this).load(path).apply(options).into(this)
}

fun ImageView.setDeviceIcon(path: String, defaultIcon: Int) {
    val options = RequestOptions().centerCrop()
        .placeholder(defaultIcon)
        .error(defaultIcon)
        .skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
    Glide.with(this)
        .load(path)
        .apply(options)
        .into(this)
}
