package com.pelralia.ns.wediget

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelralia.ns.R

import kotlin.jvm.internal.Ref

//设置文本颜色
internal class DialogListAdapter1(
    private val data: Ref.ObjectRef<Any?>,
    private val rightText: TextView,
    private val thisApply: RecyclerView
) : Function1<Any?, Unit> {
    override fun invoke(any: Any?) {
        // Stored before the check, so a null selection also overwrites the previous one.
        data.element = any
        // With no selection the right text is disabled and uses the light colour.
        if (any == null) {
            rightText.apply {
                isEnabled = false
                setTextColor(thisApply.resources.getColor(R.color.color_red_app_light))
            }
        } else {
            rightText.apply {
                isEnabled = true
                setTextColor(thisApply.resources.getColor(R.color.color_red_app_80))
            }
        }
    }
}
