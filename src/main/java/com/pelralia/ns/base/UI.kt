/*
 * Declares one initialize() method for setting up views.
 */
package com.pelralia.ns.base

interface UI {
    /**
     * 初始化view
     */
    fun initialize()
}
