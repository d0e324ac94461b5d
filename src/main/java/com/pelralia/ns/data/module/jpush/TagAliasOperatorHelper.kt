package com.pelralia.ns.data.module.jpush

import android.content.Context

/**
 * Holds the application context for the JPush alias operations; set up once from [JPushHolder.init].
 */
class TagAliasOperatorHelper private constructor() {

    var context: Context? = null
        private set

    fun init(context: Context?) {
        if (context != null) {
            this.context = context.applicationContext
        }
    }

    companion object {
        @Volatile
        private var instance: TagAliasOperatorHelper? = null

        @JvmStatic
        fun getInstance(): TagAliasOperatorHelper =
            instance ?: synchronized(this) {
                instance ?: TagAliasOperatorHelper().also { instance = it }
            }
    }
}
