/*
 * A bounds callback that stores the reported window offset and size on renderInfo's first shot.
 */
package cn.vellevia.emo.photo.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import cn.vellevia.emo.photo.data.PhotoShot
import kotlinx.collections.immutable.PersistentList

internal class PhotoThumbnailSetBounds1(
  private val renderInfo: PersistentList<PhotoShot>,
) : (Offset, IntSize) -> Unit {
  override fun invoke(offset: Offset, size: IntSize) {
    // Index 0 means renderInfo must hold at least one shot, or this call throws.
    renderInfo[0].offsetInWindow = offset
    renderInfo[0].size = size
  }
}
