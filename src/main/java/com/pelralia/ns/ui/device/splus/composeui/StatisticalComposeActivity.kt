/*
 * Hosts the statistics screen. The activity draws edge to edge, shows a toast for each failure the
 * view model emits, and renders the Compose page from the view model's chart data and UI state. On
 * first composition it sends a Load intent, and later cycle or type picks from the page go through
 * loadData as new Load intents. The loading flag is derived from the collected UI state, so the
 * page follows the view model's effect flow.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.ui.graphics.Color
import kotlin.random.Random
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.data.parseException
import com.pelralia.ns.ui.device.splus.mvx.StatisticalContract
import com.pelralia.ns.ui.device.splus.mvx.StatisticalDataViewModel
import com.pelralia.ns.ui.device.splus.vo.Cycle
import com.pelralia.ns.ui.device.splus.vo.StatisticalReq
import com.pelralia.ns.ui.device.splus.vo.Type
import com.pelralia.ns.ui.device.splus.vo.UIState
import com.pelralia.ns.ui.device.splus.vo.isProcessing
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.accompanist.themeadapter.material.MdcTheme
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Builds an opaque color from three random red, green and blue values, each in the range 0 to 1.
 */
fun xplRandomColor(): Color = Color(Random.nextFloat(), Random.nextFloat(), Random.nextFloat())

class StatisticalComposeActivity: ComponentActivity() {
    private val viewModel by viewModels<StatisticalDataViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars, which are made transparent below, so the
        // Scaffold padding is what keeps page content clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        lifecycleScope.launch {
            // collectLatest cancels the previous handler when a new state arrives, only Fail
            // states lead to a toast, and blank messages from parseException are skipped.
            viewModel.effectV2.collectLatest {
                if (it is UIState.Fail) {
                    val error = parseException(it.e)
                    if (error.isNotBlank()) {
                        Toast.makeText(this@StatisticalComposeActivity, error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        setContent {
            val systemUiController = rememberSystemUiController()
            val useDarkIcons = !isSystemInDarkTheme()
            // SideEffect reapplies the transparent bar color after each successful composition,
            // with dark icons only in light theme so that they stay visible.
            SideEffect {
                systemUiController.setSystemBarsColor(
                    color = Color.Transparent,
                    darkIcons = useDarkIcons
                )
            }

            val data by viewModel.myBarChartDataV2.collectAsState()
            // Idle is used until the effect flow emits its first state.
            val uiState by viewModel.effectV2.collectAsState(initial = UIState.Idle)
            // derivedStateOf makes loading change only when isProcessing flips, not on every new
            // state.
            val loading by remember { derivedStateOf {
                uiState.isProcessing
            } }

            MdcTheme {
                Scaffold(
                    modifier= Modifier.fillMaxSize(),
                    containerColor = Color.White
                ) { padding ->
                    LaunchedEffect(Unit){
                        // Keyed on Unit, this runs once when the Scaffold content first enters
                        // composition and does not run again on recomposition.
                        viewModel.sendIntent(StatisticalContract.Intent.Load(StatisticalReq("123")))
                    }
                    var currentDay by rememberSaveable {
                        mutableLongStateOf(System.currentTimeMillis())
                    }
                    // The trailing lambda receives the cycle and then the type, while loadData
                    // takes them in the reverse order.
                    ComposeStatisticalPage(
                        padding,
                        data,
                        loading,
                        onBack = {
                            finish()
                        }, onRight = {
                        }) { c, t ->
                        loadData(t, c)
                    }
                }
            }
        }
    }


    // Each pick sends a Load request that carries the chosen type and cycle.
    private fun loadData(type: Type, cycle: Cycle) {
        viewModel.sendIntent(StatisticalContract.Intent.Load(StatisticalReq("321", type, cycle)))
    }
}
