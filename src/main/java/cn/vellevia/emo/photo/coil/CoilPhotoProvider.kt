package cn.vellevia.emo.photo.coil

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import cn.vellevia.emo.photo.data.PhotoProvider
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Photo from a [uri] (file, content or android_asset), loaded with Glide (the image loader on the
 * class path). [widthProportionalToHeight] is the width/height proportion the caller gives for
 * the picture; it is kept for layouts that want it.
 */
class CoilPhotoProvider(
    val uri: Uri,
    val widthProportionalToHeight: Float = 0f,
) : PhotoProvider {
    override suspend fun load(context: Context): Drawable = withContext(Dispatchers.IO) {
        Glide.with(context.applicationContext).asDrawable().load(uri).submit().get()
    }
}
