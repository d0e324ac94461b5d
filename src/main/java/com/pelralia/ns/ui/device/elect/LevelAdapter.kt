/*
 * Shows level tiles in a RecyclerView through DiffSimpleAdapter. Items are matched by id and
 * compared by equality, with no change payload. Each bind picks the tile background from the on
 * flag and tints the image with a colour that level2Color chooses from the id and on state.
 */
package com.pelralia.ns.ui.device.elect

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.ui.common.DiffSimpleAdapter

/**
 * The starting list is sorted by id before it reaches the base class, and onClick receives the
 * item and its index.
 */
class LevelAdapter(
    list: List<LevelItem> = emptyList(),
    onClick: (LevelItem, Int) -> Unit = { _, _ -> }
) : DiffSimpleAdapter<LevelItem>(list.sortedBy { it.id }, { item, index ->
    onClick(item, index)
}) {

    override val resId: Int
        get() = R.layout.item_elect_level

    override val itemSameBlock: (LevelItem, LevelItem) -> Boolean
        get() = { oldItem, newItem ->
            oldItem.id == newItem.id
        }

    override val contentSameBlock: (LevelItem, LevelItem) -> Boolean
        get() = { o, n ->
            o == n
        }

    override val getChangePayload: (LevelItem, LevelItem) -> Bundle?
        get() = { o, n ->
            null
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = list[position]
        val imageView = holder.itemView.findViewById<ImageView>(R.id.level_content)
        imageView.setBackgroundResource(if (item.on) R.drawable.bg_elect_level_sel else R.drawable.bg_elect_level_nor)
        // The same selected drawable is always used as the image, and only the tint set on the
        // next line tells the levels apart.
        imageView.setImageDrawable(holder.itemView.resources.getDrawable(R.drawable.bg_elect_level_sel))
        imageView.tintExt(holder.itemView.resources.getColor(level2Color(item.id, item.on)))
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
    }
}

fun ImageView.tintExt(color: Int) {
    // mutate gives this view its own drawable state, so the tint does not carry over to other
    // users of the same resource; with no drawable, nothing happens.
    drawable?.mutate()?.let {
        DrawableCompat.wrap(it).apply {
            DrawableCompat.setTintList(this, ColorStateList.valueOf(color))
            setImageDrawable(this)
        }
    }
}

private fun level2Color(level: Int, on: Boolean = true): Int {
    // Ids 1 to 7 map to their own colour, or its gray form when off, and any other id, such as 0
    // or 9, uses the level 7 colours.
    return when (level) {
        1 -> if (on) R.color.ele_level_1 else R.color.ele_level_1_gray
        2 -> if (on) R.color.ele_level_2 else R.color.ele_level_2_gray
        3 -> if (on) R.color.ele_level_3 else R.color.ele_level_3_gray
        4 -> if (on) R.color.ele_level_4 else R.color.ele_level_4_gray
        5 -> if (on) R.color.ele_level_5 else R.color.ele_level_5_gray
        6 -> if (on) R.color.ele_level_6 else R.color.ele_level_6_gray
        7 -> if (on) R.color.ele_level_7 else R.color.ele_level_7_gray
        else -> if (on) R.color.ele_level_7 else R.color.ele_level_7_gray
    }
}

@Deprecated("")
internal fun level2alpha(level: Int, max: Int): Float {
    // For level 3 and max 7 this is (255 - 70 + 30) / 255 = 215/255, about 0.84, and a level equal
    // to max gives 1.0.
    return (255F - max * 10F + level * 10F) / 255F
}
