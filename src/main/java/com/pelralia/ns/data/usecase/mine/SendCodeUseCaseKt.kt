/*
 * Wraps a phone in SendCodeParam and runs the use case, returning its flow.
 */
@file:JvmName("SendCodeUseCaseKt")

package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import kotlinx.coroutines.flow.Flow

fun SendCodeUseCase.fastInvoke(phone: String): Flow<ActionState<Boolean>> {
    return invoke(SendCodeParam(phone))
}
