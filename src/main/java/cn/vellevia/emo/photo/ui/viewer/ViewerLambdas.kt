/*
 * Default composable lambdas for the photo viewer, each forwarding its arguments to a matching
 * Default implementation. The layers nest by parameter: the viewer lambda receives the page
 * lambda, and the page lambda receives the page-content lambda. Each layer therefore renders the
 * next only through what it was handed.
 */
package cn.vellevia.emo.photo.ui.viewer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.vellevia.emo.photo.data.PhotoResult
import cn.vellevia.emo.photo.data.PhotoShot
import cn.vellevia.emo.ui.core.Loading

/**
 * Centered loading spinner; Modifier.align is available only because the lambda's receiver is
 * BoxScope.
 */
internal val loadingContent: @Composable BoxScope.() -> Unit = {
    Box(Modifier.align(Alignment.Center)) {
        Loading(size = 48.dp)
    }
}

/**
 * Wraps the given content in the default viewer configuration, passing the content lambda through
 * unchanged.
 */
internal val photoViewerConfigProvider: @Composable (
    content: @Composable () -> Unit,
) -> Unit = {
    DefaultPhotoViewerConfigProvider(content = it)
}

/**
 * The page lambda passed here decides how each page is drawn inside the default viewer.
 */
internal val photoViewerComposable: @Composable (arg: PhotoViewerArg, photoPageComposable: @Composable (photoPageArg: PhotoPageArg) -> Unit) -> Unit =
    { arg, photoPage -> DefaultPhotoViewer(arg, photoPage) }

internal val photoPageComposable: @Composable (arg: PhotoPageArg, photoPageContentComposable: @Composable (photoPageContentArg: PhotoPageContentArg) -> Unit) -> Unit =
    { arg, photoPageContent -> DefaultPhotoPage(arg, photoPageContent) }

/**
 * Innermost layer, which takes no further composable to delegate to.
 */
internal val photoPageContentComposable: @Composable (arg: PhotoPageContentArg) -> Unit =
    { DefaultPhotoPageContent(it) }

// The photo shot is not needed by the default gesture box.
internal val photoGestureBoxComposable: @Composable BoxWithConstraintsScope.(
    photoShot: PhotoShot,
    content: @Composable BoxWithConstraintsScope.(onPhotoResult: (PhotoResult) -> Unit) -> Unit,
) -> Unit = { _, content ->
    DefaultPhotoGestureBox(content)
}
