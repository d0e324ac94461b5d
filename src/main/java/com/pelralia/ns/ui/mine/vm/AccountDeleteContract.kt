/*
 * Declares the messages for account deletion: one Delete intent, and effects that report a request
 * as Start, then Success or Fail, then Complete. State has no subclasses.
 */
package com.pelralia.ns.ui.mine.vm

import com.pelralia.ns.base.IntentViewModel

class AccountDeleteContract {
    sealed class State : IntentViewModel.IState

    sealed class Intent : IntentViewModel.IIntent {
        object Delete : Intent()
    }

    sealed class Effect : IntentViewModel.IEffect {
        data class Fail(
            val msg: String,
        ) : Effect()

        data class Success(
            val data: String,
        ) : Effect()

        object Start : Effect()

        object Complete : Effect()
    }
}
