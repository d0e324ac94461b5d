package com.pelralia.ns.data.repository.apk

import okhttp3.ResponseBody

/**
 * @ClassName: 检查APP更新接口
 */
interface UpdateAPKSource {
    /**
     * 检查APP更新
     */
    suspend fun check(apk: String): CheckData?

    /**
     * 下载APK
     */
    suspend fun download(url: String): ResponseBody?
}
