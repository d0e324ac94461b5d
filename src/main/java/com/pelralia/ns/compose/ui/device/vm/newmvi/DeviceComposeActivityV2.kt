/*
 * Hosts a Compose screen for one device that draws edge to edge under transparent system bars and
 * redraws from the view model's state. Each composition collects that state and derives a
 * processing flag from its load field. It then passes the state, a navigation controller, a
 * coroutine scope and bottom sheet state to OnCreateScaffold. The companion's skip registers the
 * device with DeviceComposeViewModel before it sends the start intent.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.navigation.compose.rememberNavController
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeViewModel
import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.data.parseException
import com.pelralia.ns.ui.device.splus.vo.UIState
import com.pelralia.ns.ui.device.splus.vo.isProcessing
import com.pelralia.ns.data.model.Device
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.accompanist.themeadapter.material.MdcTheme

class DeviceComposeActivityV2 : ComponentActivity() {

    internal val viewModel: DeviceComposeViewModelV2 by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the status and navigation bars, which the SideEffect below then
        // makes transparent.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val systemUiController = rememberSystemUiController()
            val useDarkIcons = !isSystemInDarkTheme()

            // Runs after every successful composition, so the icon shade follows theme changes: a
            // light theme gives dark icons.
            SideEffect {
                systemUiController.setSystemBarsColor(
                    Color.Transparent,
                    darkIcons = useDarkIcons,
                    isNavigationBarContrastEnforced = false
                )
            }

            val coroutineScope = rememberCoroutineScope()

            val state = viewModel.state.collectAsState()

            // Readers of show recompose only when the processing flag flips, not on every other
            // change to the state.
            val show = remember { derivedStateOf { state.value.load.isProcessing } }

            val navController = rememberNavController()

            val s = rememberBottomSheetScaffoldState()

            MdcTheme {
                // A failed load or setting is told as DeviceComposeActivity tells it.
                LaunchedEffect(state.value.load) {
                    (state.value.load as? UIState.Fail)?.let { ToastUtil.toast(parseException(it.e)) }
                }
                // OnCreateScaffold returns a composable function, which the trailing parentheses
                // invoke at once.
                OnCreateScaffold(this@DeviceComposeActivityV2, state, navController, coroutineScope, s, show)()
            }
        }
    }

    internal fun loadData() {
        viewModel.onLoad("")
    }

    internal fun loadDataExtra() {
        viewModel.onLoadExtra("")
    }

    companion object {

        suspend fun skip(
            activity: Context, device: Device, fromMessage: Boolean = false
        ) {
            DeviceComposeViewModel.setDeviceManager(device)

            // The flag travels in the intent extras, so the started activity can read it under
            // this key.
            val b = bundleOf("_from_message" to fromMessage)

            if (activity is Activity) {
                val intent =
                    Intent(activity, DeviceComposeActivityV2::class.java)
                intent.putExtras(b)
                // Assigning flags replaces any earlier flags; CLEAR_TOP closes activities above an
                // instance already in the task.
                if (fromMessage) {
                    // from message
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                activity.startActivity(intent)
            } else {

                val intent =
                    Intent(activity, DeviceComposeActivityV2::class.java)
                intent.putExtras(b)
                // A start from a context that is not an Activity needs NEW_TASK; the assignment
                // below keeps it while adding CLEAR_TOP.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (fromMessage) {
                    // from message
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                activity.startActivity(intent)
            }
        }

    }
}
