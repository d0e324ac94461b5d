/*
 * Runs a flow-producing action in the view model's scope and reports each stage through callbacks:
 * start, progress(0) after about 100 ms, success per emitted value, fail with a parsed message on
 * error, then complete and idle.
 */
package com.pelralia.ns.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.data.parseException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {

    fun <T> handle(
        action: suspend () -> Flow<T>,
        idle: suspend () -> Unit = {},
        start: suspend () -> Unit,
        progress: suspend (percent: Int) -> Unit,
        success: suspend (data: T) -> Unit,
        fail: suspend (errorMsg: String) -> Unit,
        complete: suspend () -> Unit,
    ) = viewModelScope.launch {
        try {
            LogUtil.i("--*-> start ", "handle")
            start()
            delay(100)
            LogUtil.i("--*-> progress 1 ", "handle")
            progress(0)
            // Upstream flow work runs on the IO dispatcher, while success is called in the
            // collecting coroutine.
            action().flowOn(Dispatchers.IO).collect {
                LogUtil.i("--*-> success", "handle")
                success(it)
            }
            LogUtil.i("--*-> progress 2 ", "handle")
        } catch (e: CancellationException) {
            // Rethrowing cancellation keeps a cancelled scope from being reported through fail.
            throw e
        } catch (e: Exception) {
            fail(parseException(e))
            LogUtil.i("--*-> error $e", "handle")
        } finally {
            LogUtil.i("--*-> complete ", "handle")
            // Runs after success, failure or cancellation, always before idle.
            complete()
            idle()
        }
    }
}
