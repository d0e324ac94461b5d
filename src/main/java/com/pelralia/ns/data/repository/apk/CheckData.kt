package com.pelralia.ns.data.repository.apk

/**
 * @ClassName: 封装检查更新数据
 */
class CheckData(
    val url: String,
    val version: String,
    val describe: String,
    val size: Float = 0f
)
