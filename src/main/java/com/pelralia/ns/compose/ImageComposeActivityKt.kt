/*
 * Shows a help image bundled with the app as a thumbnail that opens a viewer, spanning the full
 * width with 20dp padding on every side.
 */
package com.pelralia.ns.compose

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.vellevia.emo.photo.coil.CoilPhotoProvider
import cn.vellevia.emo.photo.ui.PhotoThumbnailWithViewer
import kotlinx.collections.immutable.persistentListOf

@Composable
internal fun BigPic() {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 20.dp)
    ) {
        val up = Uri.parse("file:///android_asset/help.png")
        PhotoThumbnailWithViewer(
            url = persistentListOf(
                CoilPhotoProvider(up,
                    widthProportionalToHeight = 0.0125f
                )
            ),
        )
    }
}
