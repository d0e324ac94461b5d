/*
 * Pairs a value with a long timestamp.
 */
package com.pelralia.ns.ui.device.stove.data

/*
*  添加一个时间戳
**/
class WrapperData<out T>(val data: T,
                     val time: Long) {

        companion object{

                /**
                 * EMPTY holds null data and time -1. Because T is declared out, it fits any
                 * WrapperData with a nullable type.
                 */
                val EMPTY = WrapperData(null,-1)
        }

}
