/*
 * Builds an EditPhoneParam from a phone and code and runs the use case, returning its flow.
 */
@file:JvmName("EditPhoneUseCaseKt")

package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import kotlinx.coroutines.flow.Flow

fun EditPhoneUseCase.fastInvoke(phone: String, code: String): Flow<ActionState<Boolean>> {
    return invoke(EditPhoneParam(phone = phone, code = code))
}
