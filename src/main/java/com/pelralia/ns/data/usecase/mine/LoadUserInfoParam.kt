/*
 * Parameter for loading user info, adding nothing to TokenParam.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.data.usecase.core.TokenParam

class LoadUserInfoParam : TokenParam()
