/*
 * A photo-result callback that puts result.drawable into the photo of renderInfo's first shot,
 * which must exist.
 */
package cn.vellevia.emo.photo.ui

import cn.vellevia.emo.photo.data.PhotoResult
import cn.vellevia.emo.photo.data.PhotoShot
import kotlinx.collections.immutable.PersistentList

internal class PhotoThumbnailSetPhoto4(
  private val renderInfo: PersistentList<PhotoShot>,
) : (PhotoResult) -> Unit {
  override fun invoke(result: PhotoResult) {
    renderInfo[0].photo = result.drawable
  }
}
