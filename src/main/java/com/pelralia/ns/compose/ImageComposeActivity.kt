/*
 * A full-screen Compose page: a column with a title bar above BigPic.
 */
package com.pelralia.ns.compose

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.pelralia.ns.compose.ui.ComposeTitle

/**
 * Stove help picture page (started by WebActivity.jumpForStove): the title bar and [BigPic].
 */
class ImageComposeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Column(Modifier.fillMaxSize()) {
                // The title text and the right slot are empty; the left button finishes this
                // activity.
                ComposeTitle(title = "", leftClick = { finish() }, right = {})
                BigPic()
            }
        }
    }
}
