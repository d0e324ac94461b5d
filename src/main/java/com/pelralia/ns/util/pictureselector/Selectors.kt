/*
 * Wraps the callback-based PictureSelector image picker in suspend functions, so a coroutine can
 * pick one gallery image or take one camera photo and get back its compressed file path. Both
 * functions apply the shared commonConfig and resume the coroutine from either onResult or
 * onCancel. An empty result list and a user cancel both produce an empty string.
 */
package com.pelralia.ns.util.pictureselector

import android.app.Activity
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

// Single selection, compressed, square crop
private fun PictureSelectionModel.commonConfig(): PictureSelectionModel =
    selectionMode(1)
            .compress(true)
            .compressQuality(30)
            .cutOutQuality(30)
            .withAspectRatio(1, 1)
            .isEnableCrop(true)
            .imageEngine(GlideEngine.createGlideEngine())

/**
 * Suspends until the picker reports back, then resumes with the first item's compressPath. Callers
 * must treat an empty string as meaning no image was chosen.
 */
suspend fun Activity.suspendOpenGallery(): String = suspendCancellableCoroutine { con ->
    PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).commonConfig()
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    if (result.isEmpty()) {
                        con.resume("")
                        return
                    }
                    // Only the first item is read, because commonConfig sets single selection.
                    val u = result[0].compressPath
                    con.resume(u)
                }

                override fun onCancel() {
                    con.resume("")
                }
            })
    con.invokeOnCancellation {

    }
}

/**
 * Same contract as suspendOpenGallery, but the image is a new photo taken through the camera.
 */
suspend fun Activity.suspendOpenCamera(): String = suspendCancellableCoroutine { con ->
    PictureSelector.create(this).openCamera(PictureMimeType.ofImage()).commonConfig()
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    val u = if (result.isEmpty()) "" else result[0].compressPath
                    con.resume(u)
                }

                override fun onCancel() {
                    con.resume("")
                }
            })
    con.invokeOnCancellation {

    }
}
