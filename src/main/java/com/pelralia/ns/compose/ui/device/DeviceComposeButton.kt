/*
 * A button with empty content whose click asks the activity to run loadData.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable

@Composable
fun DeviceComposeButton(
    activity: DeviceComposeActivity
) {
    Button(onClick = {
        activity.loadData()
    }) {
    }
}
