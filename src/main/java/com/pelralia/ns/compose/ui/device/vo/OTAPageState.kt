/*
 * Sealed OTA page state: Latest when no newer version is found, Upgrade when one can be installed,
 * and Upgrading with progress during the update.
 */
package com.pelralia.ns.compose.ui.device.vo

sealed class OTAPageState {
    /**
     * 当前未检测到新版本
     */
    data class Latest(val version: String): OTAPageState()

    /**
     * 可以升级
     */
    data class Upgrade(val curVersion: String,val todoVersion: String): OTAPageState()

    /**
     * curVersion 当前版本
     *  todoVersion 即将更新的版本
     * progress 升级进度
     */
    data class Upgrading(val curVersion: String, val todoVersion: String, val progress: Int): OTAPageState()
}
