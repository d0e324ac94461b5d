/*
 * Helpers for paged lists and swipe rows: calculateNum restarts the page at PAGE_NUM_ZERO on
 * refresh and otherwise moves to the next page, while calculateResult either replaces the data or
 * adds the new page to what is already loaded.
 */
package com.pelralia.ns.ui.common

import android.view.LayoutInflater
import android.view.ViewGroup
import com.billy.android.swipe.SmartSwipe
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.SwipeConsumerExclusiveGroup
import com.billy.android.swipe.consumer.SlidingConsumer

//固定数据分页
const val PAGE_SIZE = 10
//固定数据分页默认页
const val PAGE_NUM_ZERO = 1

//计算分页数据返回结果
fun <T> calculateResult(src: List<T>, original: MutableList<T>?, refresh: Boolean):List<T>{
    // When loading more, src is appended into original itself, so the caller's list is changed and
    // returned: original [a, b] with src [c] becomes that same list holding [a, b, c].
    var result = src
    if (!refresh && original != null){ //加载更多
        original.addAll(src)
        result = original
    }
    return result
}

//创建带侧滑抽屉的消费者
fun createSwipeConsumer(parent: ViewGroup,
                        resourceId: Int,
                        swipeResourceId: Int,
                        swipeConsumerExclusiveGroup: SwipeConsumerExclusiveGroup): SwipeConsumer {
    // Both views are inflated without being attached to parent, and the second becomes the right
    // drawer.
    val view = LayoutInflater.from(parent.context).inflate(resourceId, parent, false)
    val swipeView = LayoutInflater.from(parent.context).inflate(swipeResourceId, parent, false)
    return SmartSwipe.wrap(view).addConsumer(SlidingConsumer())
            .setRightDrawerView(swipeView)
            .addToExclusiveGroup(swipeConsumerExclusiveGroup)
            .setReleaseMode(3)
}

/**
 * 生成测试数据
 */
fun <T> createDebugData(newT: (Int) -> T): List<T>{
    return mutableListOf<T>().apply {
        for (i in 1..100){
            add(newT.invoke(i))
        }
    }
}

/**
 * 计算下一页
 */
fun calculateNum(original: Int, refresh: Boolean): Int{
    // Refresh returns 1; otherwise page 3 becomes 4.
    return if (refresh) PAGE_NUM_ZERO else original + 1
}
