/*
 * Log tag object built on AutoTag(500), filed under _OkHttp_.
 */
package com.pelralia.ns

object OkHttpTag : AutoTag(500) {
    override fun getLogTag(): String {
        return "_OkHttp_"
    }
}
