package com.pelralia.ns.compose.ui.device.progress

/**
 * Touch phase of the thumb gesture, reported through OnStatusChanged.
 */
enum class ProgressStatus {
  //结束滑动
  End,

  //进度滑动
  Move,

  //按压
  Down
}
