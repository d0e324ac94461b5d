/*
 * Holds the main screen's token-refresh logic on top of UserViewModel.
 */
package com.pelralia.ns.ui

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.parseException
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.ui.common.vm.UserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel : UserViewModel() {

    /**
     * 刷新token
     */
    fun refreshToken() {
        viewModelScope.launch {
            try {
                // The repository call runs on the IO dispatcher, off the main thread.
                withContext(Dispatchers.IO) {
                    //刷新token

                    val sToken = UserHolder.sToken

                    val newToken: String = UserRepositoryX.refreshToken(token = sToken)
                    // An empty reply counts as a failure: UserHolder keeps the old token and only
                    // a log line is written.
                    if (newToken.isNotEmpty()) {
                        UserHolder.sToken = newToken
                        LogUtil.i("refresh token success.", "refreshToken")
                    } else {
                        LogUtil.i("refresh token fail", "refreshToken")
                    }

                }
            } catch (e: Throwable) {
                LogUtil.i("refresh token error $e", "refreshToken")
                // Any error thrown by the refresh is handed to parseException instead of reaching
                // the caller.
                parseException(e)
                e.printStackTrace()
            } finally {
                // This line runs on success, on an empty reply and on an error.
                LogUtil.i("refresh token complete", "refreshToken")
            }
        }

    }
}
