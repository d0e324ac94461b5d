/*
 * Row holder whose item view is the consumer's swipe wrapper, with the consumer kept accessible.
 */
package com.pelralia.ns.ui.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.swipe.SwipeConsumer

open class SwipeViewHolder(consumer: SwipeConsumer) : RecyclerView.ViewHolder(consumer.wrapper as View) {

    var consumer = consumer
}
