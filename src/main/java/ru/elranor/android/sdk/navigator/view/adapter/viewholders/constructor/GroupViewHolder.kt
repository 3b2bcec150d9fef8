/*
 * Turns one group of a server-described constructor dialog into native views. bind clears the
 * vertical container, styles it and gives it a coloured background, rounding its corners where the
 * style asks. It then builds one view per displayable item according to the item's type and styles
 * that view too. Colours arrive as strings and sizes as dp values. A colour that does not parse
 * falls back to a default, and dp values become pixels through the screen density. Buttons and
 * links pass their item to onItemClick.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.constructor

import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData.BaseItemData.Type
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle

/** One group of a server constructor dialog (ConstructorView), drawn by GroupViewHolder. */
internal data class GroupItem(val group: ConstructorViewData.Group) : ListItem {
    override val type: Int get() = 71
}

/**
 * Draws a group's displayable items top to bottom, with the group's and each item's style (colours,
 * text size and alignment, padding, margins). Buttons and links hand their data to [onItemClick].
 */
internal class GroupViewHolder(
    private val container: LinearLayout,
    private val onItemClick: (ConstructorViewData.ClickableViewData) -> Unit,
) : BaseViewHolder<GroupItem>(container) {

    class Factory(
        inflater: LayoutInflater,
        private val recycledViewPool: RecyclerView.RecycledViewPool,
        private val onItemClick: (ConstructorViewData.ClickableViewData) -> Unit,
    ) : ViewHolderFactory(inflater) {
        /**
         * Each holder's container is built in code rather than inflated: vertical, full width and
         * as tall as its content.
         */
        override fun createViewHolder(parent: ViewGroup) = GroupViewHolder(
            LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            },
            onItemClick,
        )
    }

    override fun bind(model: GroupItem) {
        val groupStyle = model.group.style
        container.removeAllViews()
        // This applies padding, margins and size to the container; its background colour is
        // skipped here and set through the drawable below.
        container.applyStyle(groupStyle)
        // Rounded groups get their corners (only the top ones for RoundedTop) on their own background.
        val radius = dp(16).toFloat()
        container.background = GradientDrawable().apply {
            setColor(parseColor(groupStyle?.backgroundColor) ?: Color.TRANSPARENT)
            cornerRadii = when (groupStyle?.borderStyle) {
                ConstructorViewStyle.GroupStyle.BorderStyle.Rounded -> FloatArray(8) { radius }
                // GradientDrawable takes eight radii, an x and y pair per corner starting at
                // top-left and going clockwise, so the first four values are the two top corners.
                // Eight zeros give square corners.
                ConstructorViewStyle.GroupStyle.BorderStyle.RoundedTop -> FloatArray(8) { if (it < 4) radius else 0f }
                else -> FloatArray(8)
            }
        }
        // Each item view is styled before it is added, so applyStyle sees its own layout params,
        // or none, and the params it sets are the ones addView uses.
        model.group.items.filter { it.canBeDisplayed }.forEach { item ->
            container.addView(createItemView(item, groupStyle).also { it.applyStyle(item.style) })
        }
    }

    private fun createItemView(item: ConstructorViewData.Item, group: ConstructorViewStyle.GroupStyle?): View {
        val style = item.style
        return when (item.type) {
            Type.Separator -> View(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1))
                // A separator is one dp tall and light grey unless its style gives a colour that
                // parses.
                setBackgroundColor(parseColor(style?.backgroundColor) ?: Color.LTGRAY)
            }
            Type.Button -> Button(context).apply {
                text = item.title
                parseColor(style?.textColor)?.let(::setTextColor)
                style?.textSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
                setOnClickListener { onItemClick(item) }
            }
            Type.SideBySide -> LinearLayout(context).apply {
                // The title gets width 0 and weight 1, so it takes all the room the value leaves.
                // The value wraps its content and is pushed to the end.
                addView(text(item.title, style?.leftColor, style?.leftSize, group), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(text(item.value, style?.rightColor, style?.rightSize, group).apply { gravity = Gravity.END })
            }
            Type.Link -> LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(text(item.title, style?.titleColor, style?.titleSize, group))
                item.additionalText?.let { addView(text(it, style?.additionalTextColor, style?.additionalTextSize, group)) }
                // The whole row is the click target, including its additional text.
                setOnClickListener { onItemClick(item) }
            }
            Type.Html -> text(null, style?.textColor, style?.textSize, group).apply {
                // The placeholder text built above is replaced with the parsed HTML of the title.
                // A null title gives an empty text.
                text = Html.fromHtml(item.title.orEmpty(), Html.FROM_HTML_MODE_COMPACT)
                parseColor(style?.linkColor)?.let(::setLinkTextColor)
            }
            // A title without its own size is drawn at 20sp, in bold.
            Type.Title -> text(item.title, style?.textColor, style?.textSize ?: 20, group).apply { setTypeface(typeface, Typeface.BOLD) }
            Type.Image -> ImageView(context).apply {
                adjustViewBounds = true
                // adjustViewBounds keeps the image's aspect ratio at full width. Glide loads
                // whatever item.value holds.
                Glide.with(this).load(item.value).into(this)
            }
            // Unknown items are drawn as plain text, so a type the client does not know still
            // shows its title.
            Type.Text, Type.Unknown -> text(item.title, style?.textColor, style?.textSize, group)
        }
    }

    /**
     * The text colour is the item's colour, else the group's text colour, else the TextView
     * default. Alignment comes only from the group, never from the item.
     */
    private fun text(value: String?, color: String?, size: Int?, group: ConstructorViewStyle.GroupStyle?) =
        TextView(context).apply {
            text = value
            (parseColor(color) ?: parseColor(group?.textColor))?.let(::setTextColor)
            size?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
            gravity = when (group?.textAlign) {
                ConstructorViewStyle.BaseTextItemStyle.TextAlignment.Center -> Gravity.CENTER_HORIZONTAL
                ConstructorViewStyle.BaseTextItemStyle.TextAlignment.Right -> Gravity.END
                else -> Gravity.START
            }
        }

    private fun View.applyStyle(style: ConstructorViewStyle.BaseViewStyle?) {
        style ?: return
        // Buttons keep their platform background, and the container gets its drawable in bind, so
        // only the other views take a plain background colour.
        if (this !is Button && this !== container) parseColor(style.backgroundColor)?.let(::setBackgroundColor)
        style.padding?.let { setPadding(dp(it.start), dp(it.top), dp(it.end), dp(it.bottom)) }
        // A view not yet added has no layout params, so it gets new full-width, wrap-height
        // LinearLayout params. The separator's and the container's existing params are margin
        // params and are kept.
        val params = layoutParams as? ViewGroup.MarginLayoutParams
            ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        style.margin?.let { params.setMargins(dp(it.start), dp(it.top), dp(it.end), dp(it.bottom)) }
        // Negative values pass through unchanged, so -1 and -2 keep their meaning as layout
        // constants. A positive 48 at density 2.0 becomes 96 px.
        style.height?.let { params.height = if (it < 0) it else dp(it) }
        style.width?.let { params.width = if (it < 0) it else dp(it) }
        layoutParams = params
    }

    /**
     * A null value counts as 0. The result is truncated, so 1 dp at density 2.625 gives 2 px.
     */
    private fun dp(value: Int?) = ((value ?: 0) * context.resources.displayMetrics.density).toInt()

    /**
     * Color.parseColor throws on a string it cannot read; such a string, or null, yields null so
     * callers fall back.
     */
    private fun parseColor(color: String?): Int? = color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
}
