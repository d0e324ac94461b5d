/*
 * Phone-change input: the new number and code, with TokenParam's token.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.data.usecase.core.TokenParam

data class EditPhoneParam(val phone: String, val code: String) : TokenParam()
