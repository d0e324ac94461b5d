/*
 * A no-argument click callback that hands onClick every shot in renderInfo as a List, with start
 * index 0.
 */
package cn.vellevia.emo.photo.ui

import cn.vellevia.emo.photo.data.PhotoShot
import kotlinx.collections.immutable.PersistentList

internal class PhotoThumbnailClick4(
  private val onClick: (List<PhotoShot>, Int) -> Unit,
  private val renderInfo: PersistentList<PhotoShot>,
) : () -> Unit {
  override fun invoke() {
    onClick(renderInfo.toList(), 0)
  }
}
