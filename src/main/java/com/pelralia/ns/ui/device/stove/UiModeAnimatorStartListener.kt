/*
 * Handles only the start of an animation: it hides the four temperature labels, passes false to
 * the activity's enableX for both progress bars, and turns off their dragging. The end, cancel and
 * repeat callbacks change nothing, so this listener never restores that state.
 */
package com.pelralia.ns.ui.device.stove

import android.animation.Animator
import android.view.View
import android.widget.TextView
import com.pelralia.ns.wediget.StoveProgressBar

class UiModeAnimatorStartListener(
    private val leftMaxTemp: TextView,
    private val leftMinTemp: TextView,
    private val rightMaxTemp: TextView,
    private val rightMinTemp: TextView,
    private val activity: StoveActivity,
    private val leftContent: StoveProgressBar,
    private val rightContent: StoveProgressBar
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // INVISIBLE keeps each label's layout space, so the views around it do not shift.
        leftMaxTemp.visibility = View.INVISIBLE
        leftMinTemp.visibility = View.INVISIBLE
        rightMaxTemp.visibility = View.INVISIBLE
        rightMinTemp.visibility = View.INVISIBLE
        activity.enableX(leftContent, false)
        activity.enableX(rightContent, false)
        leftContent.canDrag = false
        rightContent.canDrag = false
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
        //取消动画的时候会触发
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
