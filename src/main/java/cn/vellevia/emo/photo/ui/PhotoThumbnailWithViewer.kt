/*
 * Draws a column of photo thumbnails and, after a tap, a full-screen dialog viewer over the same
 * PhotoShot objects. Each thumbnail loads its photo into its shot and records its window position
 * and size there. Because the viewer gets that same list, a photo a thumbnail already loaded is on
 * the shot when the viewer reads it. The viewerIndex state alone decides whether the dialog is
 * composed.
 */
package cn.vellevia.emo.photo.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.graphics.drawable.toBitmap
import cn.vellevia.emo.photo.data.PhotoProvider
import cn.vellevia.emo.photo.data.PhotoResult
import cn.vellevia.emo.photo.data.PhotoShot
import cn.vellevia.emo.photo.ui.viewer.PhotoViewerArg
import cn.vellevia.emo.photo.ui.viewer.photoPageComposable
import cn.vellevia.emo.photo.ui.viewer.photoPageContentComposable
import cn.vellevia.emo.photo.ui.viewer.photoViewerComposable
import cn.vellevia.emo.photo.ui.viewer.photoViewerConfigProvider
import cn.vellevia.emo.ui.core.Loading
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList

/**
 * Thumbnails of the photos in [url], one under the other at full width; a tap opens the
 * full-screen viewer at that photo.
 */
@Composable
fun PhotoThumbnailWithViewer(url: PersistentList<PhotoProvider>, modifier: Modifier = Modifier) {
    // Keyed on url, so a new list builds new shots and their loaded photos and recorded positions
    // start empty again, while recompositions with the same list keep them.
    val renderInfo = remember(url) { url.map { PhotoShot(it) }.toPersistentList() }
    // -1 means the viewer is closed; a tap stores the tapped thumbnail's index here.
    var viewerIndex by remember { mutableIntStateOf(-1) }
    val onClick: (List<PhotoShot>, Int) -> Unit = { _, index -> viewerIndex = index }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        renderInfo.forEachIndexed { index, shot ->
            PhotoThumbnail(
                shot = shot,
                onPhotoResult = { result: PhotoResult -> shot.photo = result.drawable },
                onClick = { onClick(renderInfo.toList(), index) }
            )
        }
    }
    if (viewerIndex >= 0) {
        // Setting -1 drops the dialog on the next recomposition; the same lambda is the dialog's
        // dismiss request and the viewer's onDismiss.
        val dismiss = { viewerIndex = -1 }
        // usePlatformDefaultWidth = false lets the dialog content span the whole window width
        // instead of the platform dialog width.
        Dialog(onDismissRequest = dismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            photoViewerConfigProvider {
                photoViewerComposable(PhotoViewerArg(renderInfo, viewerIndex, dismiss)) { pageArg ->
                    photoPageComposable(pageArg, photoPageContentComposable)
                }
            }
        }
    }
}

/** One thumbnail: loads its photo, records where it sits in the window, and reports taps. */
@Composable
private fun PhotoThumbnail(shot: PhotoShot, onPhotoResult: (PhotoResult) -> Unit, onClick: () -> Unit) {
    val context = LocalContext.current
    val photo = shot.photo
    Box(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .onGloballyPositioned {
                // Called again when the global position changes, so offset and size follow
                // scrolling and resizing.
                shot.offsetInWindow = it.positionInWindow()
                shot.size = it.size
            }
            .clickable(enabled = photo != null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (photo == null) {
            // Keyed on shot, so recompositions during loading don't restart the load; setting
            // shot.photo recomposes into the image branch and this effect leaves composition.
            LaunchedEffect(shot) {
                onPhotoResult(PhotoResult(shot.provider, shot.provider.load(context)))
            }
            // Matches the box's 48dp minimum height, so the placeholder row is exactly the minimum
            // height.
            Loading(size = 48.dp)
        } else {
            // Remembered per drawable, so the bitmap conversion runs once per loaded photo, not on
            // every recomposition.
            val painter = remember(photo) { BitmapPainter(photo.toBitmap().asImageBitmap()) }
            // FillWidth scales the image to the column width and lets its height follow the aspect
            // ratio.
            Image(painter = painter, contentDescription = null, modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
        }
    }
}
