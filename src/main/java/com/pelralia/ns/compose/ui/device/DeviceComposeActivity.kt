/*
 * Hosts the device screen in Compose, drawn edge to edge behind transparent system bars. onCreate
 * collects the ViewModel's state and creates the navigation controller, bottom sheet state and a
 * local loading flag. These values are all handed to DeviceScaffoldContent. loadData and
 * loadDataExtra only send intents to the ViewModel, so their results come back through its flows
 * rather than as return values. skip stores the device on the ViewModel's companion before
 * launching the activity, because the launch intent carries only the from-message flag.
 */
package com.pelralia.ns.compose.ui.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.navigation.compose.rememberNavController
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeContract
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeViewModel
import com.pelralia.ns.data.model.Device
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.accompanist.themeadapter.material.MdcTheme

class DeviceComposeActivity : ComponentActivity() {
    val viewModel by viewModels<DeviceComposeViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With this off, the content draws under the status and navigation bars, so it has to
        // handle insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val systemUiController = rememberSystemUiController()
            val useDarkIcons = !isSystemInDarkTheme()

            // SideEffect runs after every successful recomposition, so the bar colours follow a
            // switch between light and dark themes. Icons are dark only on a light system theme.
            SideEffect {
                systemUiController.setSystemBarsColor(
                    color = Color.Transparent,
                    darkIcons = useDarkIcons,
                    isNavigationBarContrastEnforced = false
                )
            }
            val coroutineScope = rememberCoroutineScope()

            val currentState = viewModel.state.collectAsState()

            val loadingState = remember { mutableStateOf(false) }
            // This mirrors loadingState. Readers recompose only when the boolean actually changes.
            val deviceComposeShowState = remember {
                derivedStateOf {
                    loadingState.value
                }
            }
            val navController = rememberNavController()
            val sheetState = rememberBottomSheetScaffoldState()
            MdcTheme {
                // DeviceScaffoldContent returns a composable, and the trailing () invokes it
                // straight away inside the theme.
                DeviceScaffoldContent(
                    this@DeviceComposeActivity, currentState, navController, loadingState, coroutineScope, sheetState,
                    deviceComposeShowState
                )()
            }
        }
    }

    /**
     * The outcome is not returned here. It arrives later through the ViewModel's state and effect
     * flows.
     */
    fun loadData() {
        viewModel.sendIntent(DeviceComposeContract.Intent.Load(""))
    }

    fun loadDataExtra() {
        viewModel.sendIntent(DeviceComposeContract.Intent.LoadExtra(""))
    }

    companion object {
        suspend fun skip(
            activity: Context,
            device: Device,
            fromMessage: Boolean = false
        ) {
            // The device goes through a static ViewModel setter rather than the intent, so this
            // call must come before startActivity.
            DeviceComposeViewModel.setDeviceManager(device)
            val fromMessageBundle = bundleOf("_from_message" to fromMessage)
            if (activity is Activity) {
                val intent = Intent(activity, DeviceComposeActivity::class.java)
                fromMessageBundle?.let {
                    intent.putExtras(it)
                }
                // For a launch from a message, the flags are replaced with NEW_TASK | CLEAR_TOP,
                // so any existing instance above the target in the task is cleared.
                if (fromMessage) {
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, DeviceComposeActivity::class.java)
                fromMessageBundle?.let {
                    intent.putExtras(it)
                }
                // Starting an activity from a non-Activity context needs NEW_TASK. The assignment
                // below overwrites the flags but keeps NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (fromMessage) {
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                activity.startActivity(intent)
            }
        }
    }
}
