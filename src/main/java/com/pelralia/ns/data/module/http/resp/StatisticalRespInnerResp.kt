/*
 * One statistics entry pairing a usedData count with its time string.
 */
package com.pelralia.ns.data.module.http.resp

class StatisticalRespInnerResp(
    val usedData: Int?,
    val time: String?
)
