/*
 * Turns EditName intents into a shared flow of edit results. Each name goes through a conflated
 * channel, and the edit use case runs on each name in turn. The results are shared through
 * shareIn, so every subscriber sees the same emissions. Idle is accepted and does nothing.
 */
package com.pelralia.ns.ui.mine.vm

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.usecase.mine.EditUserNameUseCase
import com.pelralia.ns.data.usecase.mine.fastInvoke
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn

class UserNameViewModel : IntentViewModel<UserNameViewModel.Intent>() {


    companion object {
        private fun logger(msg: String) {
            LogUtil.i(msg, "UserNameViewModel")
        }
    }

    /**
     * A conflated channel keeps only the newest unhandled name, so rapid edits drop the earlier
     * pending names.
     */
    private val trigger = Channel<String>(Channel.CONFLATED)

    /******************************************************************************
     * 输入
     ******************************************************************************/

    /**
     * 编辑用户名称
     */
    private fun editUserName(name: String) {
        viewModelScope.launch {
            //事件丢给UseCase执行
            trigger.send(name)
        }
    }


    private val mEditUserNameUseCase = EditUserNameUseCase()

    /**
     * flatMapConcat runs one edit at a time, in the order the names are received.
     */
    private val _editName = trigger.receiveAsFlow().flatMapConcat {
        mEditUserNameUseCase.fastInvoke(it)
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed())

    /******************************************************************************
     * 输出
     ******************************************************************************/
    val editName: Flow<ActionState<Boolean>> = _editName

    sealed class Intent : IntentViewModel.IIntent {
        data class EditName(val name: String) : Intent()

        // 空操作
        object Idle : Intent()
    }

    /**
     * Only EditName leads to work; Idle is an empty branch.
     */
    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            is Intent.EditName -> editUserName(intent.name)
            is Intent.Idle -> {

            }
        }
    }
}
