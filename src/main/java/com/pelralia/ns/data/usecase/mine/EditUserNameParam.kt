/*
 * Nickname-change input: the new name, with TokenParam's token.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.data.usecase.core.TokenParam

data class EditUserNameParam(val name: String) : TokenParam()
