/*
 * Phone number for a code request, with no TokenParam token.
 */
package com.pelralia.ns.data.usecase.mine

data class SendCodeParam(val phone: String)
