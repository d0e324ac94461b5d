/*
 * Holds the state for a cooking menu screen as StateFlows: menu types, the cookbooks of the
 * selected type, and the detail of one cookbook. Each load runs on the IO dispatcher after a short
 * pause and builds its result from local lists. A history stack lets the detail screen move on to
 * suggested cookbooks and back. The detail shows the last history entry, or the selected cookbook
 * when the history is empty. Setting a new menu type or cookbook starts a fresh history.
 */
package com.pelralia.ns.ui.cookmenu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.LogUtil
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.random.Random

class CookMenuViewModel : ViewModel() {

    private val mutableMenuTypeList = MutableStateFlow(listOf<MenuType>())
    val menuTypeList: StateFlow<List<MenuType>> = mutableMenuTypeList.asStateFlow()

    private val mutableSelectedMenuType = MutableStateFlow<MenuType?>(null)
    val selectedMenuType: StateFlow<MenuType?> = mutableSelectedMenuType.asStateFlow()

    private val mutableCookBookList = MutableStateFlow(listOf<CookBookVo>())
    val cookBookList: StateFlow<List<CookBookVo>> = mutableCookBookList.asStateFlow()

    private val mutableSelectedCookBook = MutableStateFlow<CookBookVo?>(null)
    private val selectedCookBook = mutableSelectedCookBook.asStateFlow()

    private val mutableSelectedCookBookDetail = MutableStateFlow<CookbookDetailVo?>(null)
    private val selectedCookBookDetail = mutableSelectedCookBookDetail.asStateFlow()

    /**
     * A mutable LinkedList held in the flow and changed in place. doCookBookDetail reads it only
     * through its current value.
     */
    private val mutableSelectedCookBookHistoryList = MutableStateFlow(LinkedList<CookBookVo>())
    private val selectedCookBookHistoryList = mutableSelectedCookBookHistoryList.asStateFlow()

    private val mutableDetail = MutableStateFlow<CookBookState?>(null)
    val detail: StateFlow<CookBookState?> = mutableDetail.asStateFlow()

    fun doListCookMenu() {
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    delayCommon()
                    // Every MenuType except Other is offered as a menu category.
                    MenuType.values().toList() - MenuType.Other
                }
                mutableMenuTypeList.value = result
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun doSetCookBook(cookBookVo: CookBookVo) {
        clearHistory()
        mutableSelectedCookBook.value = cookBookVo
    }

    fun doSetMenuType(menuType: MenuType) {
        clearHistory()
        mutableSelectedMenuType.value = menuType
    }

    fun doListCookBook() {
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    delayCommon()
                    // Calories are a new random value from 0 to 99 on each load. Only entries
                    // whose type equals the selected menu type at that moment are kept.
                    CookBookResp.LIST.map {
                        CookBookVo(it.id, it.name, MenuType.from(it.type), calorie = Random.nextInt(100))
                    }.filter { it.type == selectedMenuType.value }
                }
                // Reloading the list empties the history in place, without swapping in a new list.
                mutableSelectedCookBookHistoryList.value.clear()
                mutableCookBookList.update { result }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun doCookBookDetail() {
        viewModelScope.launch {
            try {
                if (selectedCookBook.value == null) {
                    return@launch
                }
                // The history top wins. For example, with A selected and history [B, C], the
                // detail is built for C.
                var cookBookVo = selectedCookBook.value
                if (selectedCookBookHistoryList.value.isEmpty()) {
                    LogUtil.i("历史空", "cook_book")
                } else {
                    cookBookVo = selectedCookBookHistoryList.value.last()
                }

                // The loading placeholder is set only on the first load. Later loads keep the
                // previous detail on screen until the new state replaces it.
                if (mutableDetail.value == null) {
                    mutableDetail.update {
                        CookBookState(
                            detail = CookbookDetailVo.from(cookBookVo!!),
                            suggestionList = emptyList(),
                            stepList = emptyList(),
                            loading = true
                        )
                    }
                }

                val state = withContext(Dispatchers.IO) {
                    delayCommon()
                    CookBookState(
                        detail = CookbookDetailVo.from(cookBookVo!!),
                        suggestionList = CookBookVo.LIST.minus(cookBookVo).shuffled().takeLast(10),
                        stepList = StepVo.LIST,
                        loading = true
                    )
                }
                // Only the finished state clears the loading flag.
                mutableDetail.update {
                    state.copy(loading = false)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Pushes onto the history, so the next doCookBookDetail shows this cookbook.
     */
    fun doAddHistory(cookBookVo: CookBookVo) {
        val copyList = mutableSelectedCookBookHistoryList.value
        LogUtil.i("doAddHistory ${copyList.size}", "cook_book")
        copyList.addLast(cookBookVo)
        mutableSelectedCookBookHistoryList.value = copyList
    }

    /**
     * Pops the newest entry so the detail goes back one step. It does nothing when the history is
     * empty.
     */
    fun removeHistory() {
        val copyList = mutableSelectedCookBookHistoryList.value
        LogUtil.i("removeHistory ${copyList.size}", "cook_book")
        if (copyList.isEmpty()) {
            return
        } else {
            copyList.removeLast()
            mutableSelectedCookBookHistoryList.value = copyList
        }
    }

    /**
     * Replaces the history with a new empty list instead of clearing the old one.
     */
    private fun clearHistory() {
        LogUtil.i("clearHistory", "cook_book")
        mutableSelectedCookBookHistoryList.value = LinkedList()
    }
}

// Short artificial pause before returning the local data
private suspend fun delayCommon() {
    // Waits 50 ms.
    delay(50)
}
