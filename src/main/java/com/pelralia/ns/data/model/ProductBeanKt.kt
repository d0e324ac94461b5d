/*
 * Derives display text and flags from a ProductBean: the description is read as a comma list,
 * trimmed, sorted and joined by newlines, or replaced by name when blank.
 */
@file:JvmName("ProductBeanKt")

package com.pelralia.ns.data.model

private fun ProductBean.tryGetProductSubList(): Array<String> {
    return try {
        val ds = description
        if (ds.isBlank()) {
            return emptyArray()
        }
        val list = ds.split(",")
        if (list.isEmpty()) {
            return emptyArray()
        }
        list.map { it.trim() }.sortedBy { it }.toTypedArray()
    } catch (e: Throwable) {
        return emptyArray()
    }
}

fun ProductBean.tryGetProductDesc(): String {
    val ss = tryGetProductSubList()
    if (ss.isEmpty()) {
        return name
    }
    return ss.joinToString("\n") { it }
}

/**
 * Any nonzero notice counts as an error.
 */
fun ProductBean.isError() = notice != 0

fun ProductBean.isCycle() = repeatType == 1

fun ProductBean.isG1(): Boolean {
    return when (type) {
        AppType.WaterHeater, AppType.ElectHeater, AppType.SPlusHeater, AppType.Empty -> false
        // True only when code holds G1 and not E3, ignoring case: "a1-x" gives true, while "A1A2"
        // gives false.
        AppType.HeatingStove -> !(code.contains(ProductBean.E3, true) || !code.contains(ProductBean.G1, true))
    }
}
