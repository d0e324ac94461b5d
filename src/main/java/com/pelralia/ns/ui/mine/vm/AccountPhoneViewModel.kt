/*
 * Drives a phone-number change screen by turning intents from handleIntent into sends on three
 * conflated channels, each feeding a use case whose results are exposed as shared flows. The phone
 * number is written to SavedStateHandle during the send-code step, so the later edit request can
 * read it back. currentPhone and currentCode mirror saved-state entries as flows. The page state
 * starts at Idle and switches to Phone once the init coroutine runs.
 */
package com.pelralia.ns.ui.mine.vm

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.usecase.mine.CountDownUseCase
import com.pelralia.ns.data.usecase.mine.EditPhoneUseCase
import com.pelralia.ns.data.usecase.mine.SendCodeUseCase
import com.pelralia.ns.data.usecase.mine.fastInvoke
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class AccountPhoneViewModel(private val saveStateHandler: SavedStateHandle) :
    IntentViewModel<AccountPhoneIntentX>() {
    enum class Page {
        Idle, Phone, Code
    }

    private val _pageFlow: MutableStateFlow<Page> = MutableStateFlow(Page.Idle)
    val pageFlow: StateFlow<Page> = _pageFlow

    private val _currentPhone: Flow<String> =
        saveStateHandler.getLiveData<String>(PHONE).asFlow()
    val currentPhone: Flow<String> = _currentPhone

    private val _currentCode: Flow<String> =
        saveStateHandler.getLiveData<String>(CODE).asFlow()
    val currentCode: Flow<String> = _currentCode

    /**
     * A conflated channel keeps only the newest pending value, so rapid repeated sends collapse
     * into one request if the collector has not yet taken the earlier one.
     */
    private val sendCodeTrigger = Channel<String>(Channel.CONFLATED)
    private val sendCodeUseCase = SendCodeUseCase()
    /**
     * flatMapConcat runs one use-case flow to completion before taking the next trigger. shareIn
     * with replay 0 delivers each state only to collectors subscribed at that moment.
     */
    val sendCodeFlow: SharedFlow<ActionState<Boolean>> = sendCodeTrigger.receiveAsFlow()
        .flatMapConcat { sendCodeUseCase.fastInvoke(it) }
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)

    private val countDownTrigger = Channel<Int>(Channel.CONFLATED)
    private val countDownUseCase = CountDownUseCase()
    val countDownFlow: SharedFlow<ActionState<Unit>> = countDownTrigger.receiveAsFlow()
        .flatMapConcat(countDownUseCase::invoke)
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)

    private val editPhoneTrigger = Channel<String>(Channel.CONFLATED)
    private val editPhoneUseCase = EditPhoneUseCase()
    /**
     * The phone is read from saved state when each code is processed, not when the intent arrives.
     * It falls back to an empty string if no phone was ever saved.
     */
    val changePhoneFlow: Flow<ActionState<Boolean>> = editPhoneTrigger.receiveAsFlow()
        .flatMapConcat { editPhoneUseCase.fastInvoke(saveStateHandler[PHONE] ?: "", it) }
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)

    init {
        viewModelScope.launch {
            showPage(Page.Phone)
        }
    }

    private fun sendCode(phone: String) {
        viewModelScope.launch {
            // An empty phone means resend. The previously saved number is reused, or an empty
            // string if none was stored.
            if (phone.isNotEmpty()) {
                saveStateHandler[PHONE] = phone
                sendCodeTrigger.send(phone)
            } else {
                sendCodeTrigger.send(saveStateHandler[PHONE] ?: "")
            }
        }
    }

    private fun startCountDown() {
        viewModelScope.launch {
            // Always passes a fixed value of 60 to the countdown use case.
            countDownTrigger.send(60)
        }
    }

    private fun stopCountDown() {
        countDownUseCase.stop()
    }

    private fun changePhone(code: String) {
        viewModelScope.launch {
            editPhoneTrigger.send(code)
        }
    }

    companion object {
        private const val PHONE = "phone"
        private const val CODE = "code"
        private fun logger(message: String) {
            LogUtil.i(message, "AccountPhoneViewModel")
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the countdown use case when the ViewModel is cleared.
        stopCountDown()
    }

    private fun showPage(page: Page) {
        viewModelScope.launch {
            logger("showPage -> $page")
            _pageFlow.emit(page)
        }
    }

    /**
     * Each helper launches its own coroutine, so this function returns without waiting for the
     * triggered work to finish.
     */
    override suspend fun handleIntent(intent: AccountPhoneIntentX) {
        when (intent) {
            is AccountPhoneIntentX.SendCode -> {
                sendCode(intent.phone)
            }
            is AccountPhoneIntentX.ChangePhone -> {
                changePhone(intent.code)
            }
            is AccountPhoneIntentX.StartCountDown -> {
                startCountDown()
            }
            is AccountPhoneIntentX.Page -> {
                showPage(intent.page)
            }
        }
    }
}
