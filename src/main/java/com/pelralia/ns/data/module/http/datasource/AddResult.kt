/*
 * Result of an add request: Success, or Fail with a code, where 120 is NotTheProduct and any other
 * code is Other with an optional ApiException.
 */
package com.pelralia.ns.data.module.http.datasource

import com.pelralia.ns.data.model.ApiException

sealed class AddResult {

    sealed class Fail(val code: Int) : AddResult() {
        class Other(code: Int, val exception: ApiException? = null) : Fail(code)
        object NotTheProduct : Fail(error_code_NotTheProduct)

        companion object {
            const val error_code_NotTheProduct = 120
        }
    }

    object Success : AddResult()

}
