/*
 * Source-only marker for code needing attention, with msg holding the note; it is dropped at
 * compile time.
 */
package com.pelralia.ns.data

/**
 * 标记需要注意的提醒信息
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
    AnnotationTarget.LOCAL_VARIABLE,
)
annotation class Notice(
    /**
     * 消息
     */
    val msg: String
)
