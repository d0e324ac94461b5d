package cn.vellevia.emo.photo.data

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/**
 * Source of one photo: loads it as a Drawable.
 */
interface PhotoProvider {
    suspend fun load(context: Context): Drawable
}

/**
 * One photo on screen: its provider, the loaded drawable, and where its thumbnail sits in the
 * window (the viewer opens from there). Compose state, so a loaded photo recomposes its readers.
 */
class PhotoShot(val provider: PhotoProvider) {
    var photo: Drawable? by mutableStateOf(null)
    var offsetInWindow: Offset? by mutableStateOf(null)
    var size: IntSize? by mutableStateOf(null)
}

/**
 * A loaded photo.
 */
class PhotoResult(val model: Any, val drawable: Drawable)
