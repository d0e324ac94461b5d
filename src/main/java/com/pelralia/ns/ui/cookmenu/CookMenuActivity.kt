package com.pelralia.ns.ui.cookmenu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.pelralia.ns.base.LogUtil
import com.google.accompanist.themeadapter.material.MdcTheme

class CookMenuActivity : ComponentActivity() {

    companion object {
        @JvmStatic
        fun ship(activity: Activity) {
            activity.startActivity(Intent(activity, CookMenuActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Created outside any back stack entry, so it is scoped to the activity and every
            // destination shares its state.
            val model: CookMenuViewModel = viewModel()
            val navController = rememberNavController()
            val navBackStackEntry by navController.currentBackStackEntryAsState()
            val menuTypeList by model.menuTypeList.collectAsState()
            val selectedMenuType by model.selectedMenuType.collectAsState()
            val cookBookList by model.cookBookList.collectAsState()
            val selectedCookBookDetail by model.detail.collectAsState()
            // Remembered so the list is built once, not on every recomposition.
            val pageList = remember { mutableStateOf(Page.values().toList()) }
            // Page matching the current route, falling back to the menu list
            val currentPage = navBackStackEntry?.destination?.route?.let { route ->
                pageList.value.singleOrNull { it.name == route }
            } ?: Page.CookMenuListPage
            // Logs on every recomposition of this content, not only on navigation.
            LogUtil.i("page-->$currentPage", "cook_book")
            MdcTheme {
                Surface(
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Routes are the Page enum names, which the current-page lookup relies on.
                    NavHost(
                        navController = navController,
                        startDestination = Page.CookMenuListPage.name
                    ) {
                        composable(Page.CookMenuListPage.name) {
                            // Runs each time this destination enters composition, including on
                            // return after a pop, so the list is reloaded then.
                            LaunchedEffect(key1 = Unit) {
                                model.doListCookMenu()
                            }
                            // The selection is set before navigating because the next page's load
                            // takes no argument.
                            CookMenuListPage(onBack = { finish() }, menuTypeList = menuTypeList, showDetail = {
                                model.doSetMenuType(it)
                                navController.navigate(Page.CookBookListPage.name)
                            })
                        }
                        composable(Page.CookBookListPage.name) {
                            LaunchedEffect(key1 = Unit) {
                                model.doListCookBook()
                            }
                            CookBookListPage(
                                title = selectedMenuType?.text ?: "-",
                                onBack = { navController.popBackStack() },
                                cookBookList = cookBookList,
                                onClick = {
                                    model.doSetCookBook(it)
                                    navController.navigate(Page.CookBookPage.name)
                                }
                            )
                        }
                        composable(Page.CookBookPage.name) {
                            // Until this load sets detail, the page below renders nothing.
                            LaunchedEffect(key1 = Unit) {
                                model.doCookBookDetail()
                            }
                            // A null detail leaves the destination blank instead of failing.
                            selectedCookBookDetail?.let { info ->
                                CookBookDetailPage(
                                    title = info.detail.name,
                                    detail = info.detail,
                                    onCook = { navController.navigate(Page.CookBookStepPage.name) },
                                    onFinish = {
                                        model.removeHistory()
                                        navController.popBackStack()
                                    }
                                )
                            }
                        }
                        composable(Page.CookBookStepPage.name) {
                            selectedCookBookDetail?.let { info ->
                                CookBookStepPage(
                                    title = info.detail.name,
                                    cookBook = info.detail,
                                    onNext = { selectedCookBook ->
                                        model.doAddHistory(selectedCookBook)
                                        navController.navigate(Page.CookBookPage.name) {
                                            // Reuses the entry only when the detail page is
                                            // already on top. Otherwise a new detail entry is
                                            // pushed above the step page.
                                            launchSingleTop = true
                                        }
                                    },
                                    suggestionList = info.suggestionList,
                                    allStepList = info.stepList,
                                    onBack = { navController.popBackStack() }
                                )
                            }
                        }
                        composable(Page.CookBookDosingPage.name) {
                            selectedCookBookDetail?.let { info ->
                                CookBookDosingPage(
                                    cookBook = info.detail,
                                    onNext = { navController.navigate(Page.CookBookPage.name) }
                                )
                            }
                        }
                    }
                }
                // Takes over system back for every destination. The detail-page branch must keep
                // calling removeHistory, as its onFinish does, or the two back paths drift apart.
                BackHandler {
                    when (currentPage) {
                        Page.CookMenuListPage -> {
                            // The list is the start destination, so back there leaves the
                            // activity.
                            finish()
                        }
                        Page.CookBookListPage -> {
                            navController.popBackStack()
                        }
                        Page.CookBookPage -> {
                            model.removeHistory()
                            navController.popBackStack()
                        }
                        Page.CookBookStepPage -> {
                            navController.popBackStack()
                        }
                        Page.CookBookDosingPage -> {
                            navController.popBackStack()
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
