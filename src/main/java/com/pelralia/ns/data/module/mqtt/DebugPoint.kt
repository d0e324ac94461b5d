/*
 * Repeatable source-only annotation that labels code with a message so that problem points can be
 * searched for. It leaves nothing in the compiled output.
 */
package com.pelralia.ns.data.module.mqtt

/**
 * 问题点统计,用以统计，方便查找
 */
@Repeatable
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.EXPRESSION,
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.ANNOTATION_CLASS,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class DebugPoint(
    val msg: String
)
