/*
 * Source-only marker annotation that tags Baidu-related problem points with a message and an
 * integer type, which defaults to 1. It is discarded at compile time.
 */
package com.pelralia.ns.data.module.mqtt

/**
 * 百度相关的问题点标记
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.EXPRESSION,
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class BaiduPoint(
    val msg: String,
    val type: Int = 1
)
