/*
 * Shows update-check and download state from CheckApkManager as a single text state for the
 * screen. The latest check result is combined with the latest download effect. With no effect yet,
 * the text shows the newer version if the check found one, or else the installed version. Any
 * download effect except Complete shows the downloading message, and Complete shows the checked
 * version. check() starts a check, and startDownload() needs a check result to already exist.
 */
package com.pelralia.ns.ui.mine.vm

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.App
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.repository.apk.CheckApkManager
import com.pelralia.ns.data.repository.apk.CheckData
import com.pelralia.ns.ui.common.vm.UserViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class MineViewModel : UserViewModel() {

    companion object {
        /**
         * 判断是否有新版本
         *
         * 0：当前版本
         * 1：新版本
         *
         * [current] < [new] return true
         * [current] >= [new] return false
         */
        fun hasNewVersion(current: String, new: String): Boolean {
            // Each version must be exactly three dot-separated integers. Empty strings, other part
            // counts, or non-numeric parts (which throw during toInt) all give false. For example,
            // "1.2.3" vs "1.10.0" has equal majors and 2 < 10, so it returns true.
            return try {
                if (current.isEmpty() || new.isEmpty()) return false
                val cCur = current.split(".").map { it.toInt() }
                val cNew = new.split(".").map { it.toInt() }
                if (cCur.size != 3 || cNew.size != 3) return false
                // This negates "current >= new", comparing major, then minor, then patch. For
                // example, "2.0.0" vs "1.9.9" has a larger current major, so it returns false.
                !(cCur[0] > cNew[0] || (cCur[0] == cNew[0] && cCur[1] > cNew[1]) || (cCur[0] == cNew[0] && cCur[1] == cNew[1] && cCur[2] >= cNew[2]))
            } catch (ignore: Throwable) {
                false
            }
        }
    }

    val checkDataFlow: StateFlow<CheckData?> =
        CheckApkManager.checkDataFlow

    val downloadEffectFlow: SharedFlow<CheckApkManager.Effect> =
        CheckApkManager.downloadEffectFlow

    /**
     * stateIn with Eagerly gives combine a starting null and keeps the last effect, so infoFlow
     * emits before any download happens.
     */
    private val downloadEffectStateFlow =
        downloadEffectFlow.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val infoFlow: Flow<TextState> = checkDataFlow.combine(downloadEffectStateFlow) { checkData, effect ->
        when (effect) {
            null -> {
                if (checkData == null) {
                    TextState.Normal(App.appVersion)
                } else {
                    val isNew = hasNewVersion(App.appVersion, checkData.version)
                    LogUtil.i("${checkData.version} vs ${App.appVersion} = $isNew", "_version_")
                    if (isNew) {
                        TextState.Version(checkData.version)
                    } else {
                        TextState.Normal(App.appVersion)
                    }
                }
            }
            is CheckApkManager.Effect.Complete -> TextState.Version(effect.checkData.version)
            is CheckApkManager.Effect.Start -> TextState.DownLoad("正在下载更新中...")
            is CheckApkManager.Effect.Progress -> TextState.DownLoad("正在下载更新中...")
            is CheckApkManager.Effect.Fail -> TextState.DownLoad("正在下载更新中...")
            is CheckApkManager.Effect.Success -> TextState.DownLoad("正在下载更新中...")
        }
    }


    fun check() {
        CheckApkManager.check()
    }

    fun startDownload() {
        // This does nothing until a check result exists.
        val checkData = checkDataFlow.value ?: return
        CheckApkManager.startDownload(checkData)
    }
}
