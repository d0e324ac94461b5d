/*
 * Captures, at construction, the two progress bars, the numeric values, the target UI mode, the
 * views and the activity for a mode-switch animation, all as read-only properties. On every
 * animation frame it hands all of them, plus the running animator, to
 * StoveActivity.onModeAnimatorUpdate. Between frames only the animator's state changes.
 */
package com.pelralia.ns.ui.device.stove

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView

import com.pelralia.ns.wediget.StoveProgressBar

/**
 * Forwards every animation frame of the UI mode switch to [StoveActivity] together with the views it updates.
 */
class StoveModeAnimatorUpdateListener(val firstProgressBar: StoveProgressBar,
                                      val secondProgressBar: StoveProgressBar,
                                      val firstValue: Int,
                                      val secondValue: Int,
                                      val mode: StoveActivity.UiMode,
                                      val thirdValue: Int, val firstFloatValue: Float,
                                      val secondFloatValue: Float,
                                      val firstView: View, val secondView: View,
                                      val thirdView: View,
                                      val fourthView: View,
                                      val fifthView: View,
                                      val firstTextView: TextView,
                                      val sixthView: View,
                                      val secondTextView: TextView,
                                      val seventhView: View,
                                      val eighthView: View,
                                      val activity: StoveActivity)
    : ValueAnimator.AnimatorUpdateListener {
    /**
     * ValueAnimator calls this once per frame while it runs. Passing the animator along lets the
     * receiver read the current animated value or fraction.
     */
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // The target is called on StoveActivity rather than on an instance, so the activity goes
        // in as an ordinary argument. Keep this argument order in step with the target's
        // parameters: many share a type (Int, Float, View), so a swap would still compile but
        // drive the wrong views.
        StoveActivity.onModeAnimatorUpdate(
            this.firstProgressBar,
            this.secondProgressBar,
            this.firstValue,
            this.secondValue,
            this.mode,
            this.thirdValue,
            this.firstFloatValue,
            this.secondFloatValue,
            this.firstView,
            this.secondView,
            this.thirdView,
            this.fourthView,
            this.fifthView,
            this.firstTextView,
            this.sixthView,
            this.secondTextView,
            this.seventhView,
            this.eighthView,
            this.activity,
            valueAnimator);
    }
}
