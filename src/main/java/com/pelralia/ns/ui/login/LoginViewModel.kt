/*
 * Turns login-screen intents into shared flows for code login, password login, code sending and a
 * resend countdown. handleIntent hands each intent to a private method, which launches a coroutine
 * and sends into a conflated channel. Each channel is read as a flow, expanded one request at a
 * time through a use case, and shared in viewModelScope. Login first calls
 * UserRepositoryX.checkStatementValue; when that returns false it reports the blocked intent on
 * statementNewFlow and yields a Fail instead of calling the use case. The phone number is kept in
 * SavedStateHandle, so a SendCode with an empty number reuses the last stored one.
 */
package com.pelralia.ns.ui.login

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.UserBean
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.data.usecase.login.LoginParam
import com.pelralia.ns.data.usecase.login.LoginUseCase
import com.pelralia.ns.data.usecase.mine.CountDownUseCase
import com.pelralia.ns.data.usecase.mine.SendCodeUseCase
import com.pelralia.ns.data.usecase.mine.fastInvoke
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LoginViewModel(private val saveStateHandler: SavedStateHandle) :
    IntentViewModel<LoginViewModel.LoginIntentX>() {

    sealed class LoginIntentX : IIntent {

        data class Login(val phone: String, val code: String, val loading: String) : LoginIntentX()

        data class LoginWithPassword(val phone: String, val password: String, val loading: String) :
            LoginIntentX()

        data class SendCode(val phone: String) : LoginIntentX()

        object CheckStatement : LoginIntentX()

        object StartCountDown : LoginIntentX()
    }

    /**
     * Idle always reports statement as true; Action carries the checked value and the intent it
     * was checked for.
     */
    sealed class StatementStateX(open val statement: Boolean) {
        object Idle : StatementStateX(true)
        data class Action(override val statement: Boolean, val intent: LoginIntentX) :
            StatementStateX(statement)
    }


    /**
     * The conflated channel keeps only the newest pending request. The Boolean is false for code
     * login and true for password login, and it is passed on as the third LoginParam argument.
     */
    private val loginTrigger = Channel<Pair<LoginIntentX.Login, Boolean>>(Channel.CONFLATED)
    private val mLoginUseCase = LoginUseCase()
    /**
     * flatMapConcat runs one login flow at a time, so a new request is not taken until the current
     * flow completes.
     */
    private val _loginFlow = loginTrigger.receiveAsFlow().flatMapConcat {
        val loginStateX  =  if (!UserRepositoryX.checkStatementValue()) {
            // With no buffer, emit waits until every current statementNewFlow collector has
            // received the Action. With no collectors it returns at once and the Action is lost.
            _statementNewFlow.emit(StatementStateX.Action(false, it.first))
            flowOf(ActionState.Fail(""))
        } else {
            mLoginUseCase.invoke(LoginParam(it.first.phone, it.first.code, it.second))
        }
        loginStateX
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed())
    val loginStateFlowX: SharedFlow<ActionState<UserBean>> = _loginFlow

    companion object {
        private const val PHONE = "phone"
        private const val CODE = "code"
    }

    /**
     * The LiveData-backed flow emits the stored value and every later set on the same key.
     */
    private val _currentPhone = saveStateHandler.getLiveData<String>(PHONE).asFlow()
    val currentPhone: Flow<String> = _currentPhone

    private val _currentCode = saveStateHandler.getLiveData<String>(CODE).asFlow()
    val currentCode: Flow<String> = _currentCode

    private val sendCodeTrigger = Channel<String>(Channel.CONFLATED)
    private val mSendCodeUseCase = SendCodeUseCase()
    private val _sendCodeFlow = sendCodeTrigger.receiveAsFlow().flatMapConcat {
        UserRepositoryX.checkStatementValue()
        mSendCodeUseCase.fastInvoke(it)
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed())
    val sendCodeFlow = _sendCodeFlow

    private val countDownTrigger = Channel<Int>(Channel.CONFLATED)
    private val mCountDownUseCase = CountDownUseCase()
    private val _countDownFlow = countDownTrigger.receiveAsFlow().flatMapConcat {
        mCountDownUseCase.invoke(it)
    }

    /**
     * The value is -1 until a countdown emits.
     */
    val countDownFlow: StateFlow<Any> = _countDownFlow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), -1)

    private val _statementNewFlow = MutableSharedFlow<StatementStateX>()

    val statementNewFlow: Flow<StatementStateX> = _statementNewFlow

    private fun login(login: LoginIntentX.Login) {
        viewModelScope.launch {
            loginTrigger.send(login to false)
        }
    }
    /**
     * Password login reuses the Login type, putting the password in its code field and the flag
     * true.
     */
    private fun loginWithPassword(password: LoginIntentX.LoginWithPassword) {
        viewModelScope.launch {
            loginTrigger.send(LoginIntentX.Login(password.phone,password.password,password.loading) to true)
        }
    }

    /**
     * Example: SendCode("") after SendCode("123") sends "123" again; with nothing stored it sends
     * an empty string.
     */
    private fun sendCode(phone: String) {
        viewModelScope.launch {
            if (phone.isNotEmpty()) {
                saveStateHandler.set(PHONE, phone)
                sendCodeTrigger.send(phone)
            } else {
                sendCodeTrigger.send(saveStateHandler.get<String>(PHONE) ?: "")
            }
        }
    }

    private fun startCountDown() {
        viewModelScope.launch {
            countDownTrigger.send(60)
        }
    }

    private fun stopCountDown() {
        mCountDownUseCase.stop()
    }

    private fun checkStatement() {
        viewModelScope.launch {
            delay(100)
            if (UserRepositoryX.checkStatementValue()) {
                _statementNewFlow.emit(StatementStateX.Action(true, LoginIntentX.CheckStatement))
            } else {
                _statementNewFlow.emit(StatementStateX.Action(false, LoginIntentX.CheckStatement))
            }
        }
    }

    /**
     * Stops the countdown use case when the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        stopCountDown()
    }

    /**
     * The when covers every LoginIntentX subtype. Each branch only launches work and returns
     * without waiting for the result.
     */
    override suspend fun handleIntent(intent: LoginIntentX) {
        when (intent) {
            is LoginIntentX.Login -> login(intent)
            is LoginIntentX.StartCountDown -> startCountDown()
            is LoginIntentX.SendCode -> sendCode(intent.phone)
            is LoginIntentX.CheckStatement -> checkStatement()
            is LoginIntentX.LoginWithPassword -> loginWithPassword(intent)
        }
    }
}
