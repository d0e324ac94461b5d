/*
 * Shortcut that wraps a path in UploadImgParam and invokes the use case.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import kotlinx.coroutines.flow.Flow

fun UploadImgUseCase.fastExecute(path: String): Flow<ActionState<Boolean>> {
    return invoke(UploadImgParam(path))
}
