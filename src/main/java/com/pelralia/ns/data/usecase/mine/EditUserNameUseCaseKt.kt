/*
 * Builds an EditUserNameParam from a name and runs the use case, returning its flow.
 */
@file:JvmName("EditUserNameUseCaseKt")

package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import kotlinx.coroutines.flow.Flow

fun EditUserNameUseCase.fastInvoke(name: String): Flow<ActionState<Boolean>> {
    return invoke(EditUserNameParam(name = name))
}
