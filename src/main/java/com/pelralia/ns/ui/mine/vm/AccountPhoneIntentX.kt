/*
 * Intents for changing the account phone: send a code to a number, submit that code, switch page,
 * or start a countdown.
 */
package com.pelralia.ns.ui.mine.vm

import com.pelralia.ns.base.IntentViewModel

sealed class AccountPhoneIntentX : IntentViewModel.IIntent {
    data class SendCode(val phone: String) : AccountPhoneIntentX()

    data class ChangePhone(val code: String) : AccountPhoneIntentX()

    data class Page(val page: AccountPhoneViewModel.Page) : AccountPhoneIntentX()

    object StartCountDown : AccountPhoneIntentX()
}
