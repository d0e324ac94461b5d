/*
 * Intent carrying the error code and product for one detail request.
 */
package com.pelralia.ns.ui.device.vm

import com.pelralia.ns.base.IntentViewModel

/**
 * 故障详情意图
 * */
sealed class ErrorInfoIntent : IntentViewModel.IIntent {
    data class Detail(val errorCode: String, val product: String) : ErrorInfoIntent()
}
