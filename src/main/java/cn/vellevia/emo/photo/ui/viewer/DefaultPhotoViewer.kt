package cn.vellevia.emo.photo.ui.viewer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap
import cn.vellevia.emo.photo.data.PhotoResult
import cn.vellevia.emo.photo.data.PhotoShot

/** The viewer's input: the shots and the one to open first; [onDismiss] closes the viewer. */
class PhotoViewerArg(val list: List<PhotoShot>, val index: Int, val onDismiss: () -> Unit)

/** One page of the viewer. */
class PhotoPageArg(val shot: PhotoShot, val onDismiss: () -> Unit)

/** The photo of one page; [onPhotoResult] stores a loaded photo on the shot. */
class PhotoPageContentArg(val shot: PhotoShot, val onPhotoResult: (PhotoResult) -> Unit)

/** Viewer-wide configuration hook: the default adds nothing around [content]. */
@Composable
fun DefaultPhotoViewerConfigProvider(content: @Composable () -> Unit) {
    content()
}

/** Full-screen pager over the shots, opened at [PhotoViewerArg.index]. */
@Composable
fun DefaultPhotoViewer(arg: PhotoViewerArg, photoPage: @Composable (photoPageArg: PhotoPageArg) -> Unit) {
    val pagerState = rememberPagerState(initialPage = arg.index) { arg.list.size }
    HorizontalPager(state = pagerState, modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)) { page ->
        photoPage(PhotoPageArg(arg.list[page], arg.onDismiss))
    }
}

/** One page: a tap closes the viewer; the content shows the photo. */
@Composable
fun DefaultPhotoPage(arg: PhotoPageArg, photoPageContent: @Composable (photoPageContentArg: PhotoPageContentArg) -> Unit) {
    Box(modifier = Modifier
        .fillMaxSize()
        .pointerInput(arg) { detectTapGestures(onTap = { arg.onDismiss() }) }) {
        photoPageContent(PhotoPageContentArg(arg.shot) { arg.shot.photo = it.drawable })
    }
}

/** The photo inside a zoom/pan box; loads it first when the shot has none yet. */
@Composable
fun DefaultPhotoPageContent(arg: PhotoPageContentArg) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        photoGestureBoxComposable(arg.shot) { onPhotoResult ->
            val context = LocalContext.current
            val photo = arg.shot.photo
            if (photo == null) {
                LaunchedEffect(arg.shot) {
                    val drawable = arg.shot.provider.load(context)
                    val result = PhotoResult(arg.shot.provider, drawable)
                    onPhotoResult(result)
                    arg.onPhotoResult(result)
                }
                loadingContent()
            } else {
                val painter = remember(photo) { BitmapPainter(photo.toBitmap().asImageBitmap()) }
                Image(painter = painter, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
        }
    }
}

/** Pinch to zoom (1x to 5x) and drag to pan the [content]. */
@Composable
fun DefaultPhotoGestureBox(content: @Composable BoxWithConstraintsScope.(onPhotoResult: (PhotoResult) -> Unit) -> Unit) {
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                detectTransformGestures { _, pan, zoom, _ ->
                    scale = (scale * zoom).coerceIn(1f, 5f)
                    offset = if (scale == 1f) Offset.Zero else offset + pan
                }
            }
            .graphicsLayer(scaleX = scale, scaleY = scale, translationX = offset.x, translationY = offset.y)
    ) {
        content { }
    }
}
