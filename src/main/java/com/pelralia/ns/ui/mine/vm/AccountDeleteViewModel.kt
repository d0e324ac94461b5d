/*
 * Turns the Delete intent into an account cancellation request and streams its progress to the UI
 * as effects. handleIntent passes Delete to doDelete. doDelete launches a coroutine that calls the
 * repository on the IO dispatcher with the token held in UserHolder. Start, the outcome and
 * Complete then arrive in that order on effect.
 */
package com.pelralia.ns.ui.mine.vm

import androidx.lifecycle.viewModelScope

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.parseException
import com.pelralia.ns.data.repository.UserRepositoryX

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class AccountDeleteViewModel : IntentViewModel<AccountDeleteContract.Intent>() {
    private val userRepo: UserRepositoryX by lazy { UserRepositoryX }

    /**
     * This flow has no replay and no buffer. An effect emitted while nothing collects is dropped,
     * and emit waits until every active collector has taken it.
     */
    private val sEffect = MutableSharedFlow<AccountDeleteContract.Effect>()
    val effect: SharedFlow<AccountDeleteContract.Effect> = sEffect.asSharedFlow()

    override suspend fun handleIntent(intent: AccountDeleteContract.Intent) {
        when (intent) {

            AccountDeleteContract.Intent.Delete -> doDelete()
        }
    }

    private fun doDelete() {
        // Launched rather than run inline, so handleIntent returns at once. The job is cancelled
        // along with viewModelScope.
        viewModelScope.launch {
            try {
                sEffect.emit(AccountDeleteContract.Effect.Start)
                val result =
                    withContext(Dispatchers.IO) {
                        userRepo.cancelUser(UserHolder.sToken)
                    }
                // A false result ends as Fail with a fixed message. A thrown error instead becomes
                // a message through parseException below.
                if(result){
                    sEffect.emit(AccountDeleteContract.Effect.Success(""))
                }
                else{
                    sEffect.emit(AccountDeleteContract.Effect.Fail("注销失败"))
                }

            } catch (e: Throwable) {
                sEffect.emit(AccountDeleteContract.Effect.Fail(parseException(e)))
            } finally {
                // Always signal the end of the request, whatever the outcome
                sEffect.emit(AccountDeleteContract.Effect.Complete)
            }
        }
    }
}
