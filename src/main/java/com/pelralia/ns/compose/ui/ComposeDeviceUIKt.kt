/*
 * Declares a composable device info page that renders a Material 3 Card.
 */
package com.pelralia.ns.compose.ui

import androidx.compose.material3.Card
import androidx.compose.runtime.Composable

@Composable
fun DeviceInfoPage(productName: String, mac: String) {
    Card {

    }
}
