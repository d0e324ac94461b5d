/*
 * Styles TextView text by making chosen substrings red and tappable, with optional bold runs, and
 * adds two visibility toggles for views. Each styling function builds a SpannableStringBuilder
 * over the source string and hands each span with its tag to runCatchingSetSpan, which places the
 * span on the tag's first case-sensitive match. The result is then assigned to the view along with
 * LinkMovementMethod. setTextStyle and extTextStyle fall back to the plain string if anything
 * outside those span calls throws.
 */
package com.pelralia.ns.util

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.pelralia.ns.R

fun setTextStyle(
    text: String?,
    tag1: String?,
    tag2: String?,
    bolds: (() -> Array<String>?)? = { arrayOf() },
    tv: TextView,
    action1: () -> Unit,
    action2: () -> Unit
) {
    // Blank or null text, or a missing tag, clears the view rather than showing unstyled text.
    if (text.isNullOrBlank() || tag1 == null || tag2 == null) {
        tv.text = ""
        return
    }

    try {
        // getColor sits inside the try, so a missing color resource drops to the plain-text
        // fallback below.
        val red = tv.context.resources.getColor(R.color.color_red_app)
        val builder = SpannableStringBuilder(text)
        // A null bolds lambda, or one returning null, skips bolding; each returned string bolds
        // only its first match.
        bolds?.invoke()?.forEach {
            builder.runCatchingSetSpan(StyleSpan(Typeface.BOLD), text, it)
        }
        // Clickable and red spans share each tag's range; a tag absent from text gets neither
        // span, and the rest still apply.
        builder.runCatchingSetSpan(MyClickableSpan(action1), text, tag1)
        builder.runCatchingSetSpan(MyClickableSpan(action2), text, tag2)
        builder.runCatchingSetSpan(ForegroundColorSpan(red), text, tag1)
        builder.runCatchingSetSpan(ForegroundColorSpan(red), text, tag2)

        tv.text = builder
        // Without LinkMovementMethod the ClickableSpan callbacks would never receive taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
    } catch (e: java.lang.Exception) {
        tv.text = text
    }
}

// Spans the first occurrence of tag; failures (e.g. tag not found) are ignored.
private fun SpannableStringBuilder.runCatchingSetSpan(span: CharacterStyle, text: String, tag: String) = runCatching {
    // Example: text "Agree to Terms" with tag "Terms" gives indexOf 9 and a span over 9..14; an
    // absent tag gives start -1, which setSpan rejects by throwing.
    setSpan(
        span,
        text.indexOf(tag, 0, false),
        text.indexOf(tag, 0, false) + tag.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
}

fun TextView.setWiFiTopsTextStyle(action: () -> Unit) {
    try {
        val red = resources.getColor(R.color.color_red_app)
        // The link phrase is the final characters of this fixed string, so its span ends at the
        // string end.
        val text = "为了确保WiFi名称正确，建议您开启位置权限获取 去开启"
        val builder = SpannableStringBuilder(text)
        builder.runCatchingSetSpan(MyClickableSpan(action), text, "去开启")
        builder.runCatchingSetSpan(ForegroundColorSpan(red), text, "去开启")

        this.text = builder
        this.movementMethod = LinkMovementMethod.getInstance()
    } catch (e: java.lang.Exception) {
        text = text
    }
}

fun TextView.extTextStyle(info: String, tag: String, action: () -> Unit) {
    try {
        val red = resources.getColor(R.color.color_red_app)
        val builder = SpannableStringBuilder(info)
        builder.runCatchingSetSpan(MyClickableSpan(action), info, tag)
        builder.runCatchingSetSpan(ForegroundColorSpan(red), info, tag)

        this.text = builder
        this.movementMethod = LinkMovementMethod.getInstance()
    } catch (e: java.lang.Exception) {
        this.text = info
    }
}

/**
 * true hides the view and frees its layout space.
 */
inline fun View.extGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/**
 * Unlike extGone, true keeps the view's layout space.
 */
inline fun View.extInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}
