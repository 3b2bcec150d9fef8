package mediabrowser

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.yandex.dsl.views.ViewBindings
import dimensions.dp
import formatting.DateFormatter
import java.util.Date

/** A row of a media browser tab's list: a message's item or a date header; [key] tells rows apart. */
interface MediaBrowserAdapterItem {
    val key: Any
}

/** A row that a message of the chat gives, keyed by the message's timestamp on the server. */
interface MediaBrowserDataItem : MediaBrowserAdapterItem {
    val messageTimestamp: Long

    override val key: Any get() = messageTimestamp

    /** When the message was written, in milliseconds (the server counts microseconds). */
    fun timestamp(): Long = messageTimestamp / 1000
}

/** The header over the items of one day. */
data class MediaBrowserDateItem(val date: Date) : MediaBrowserAdapterItem {
    override val key: Any get() = date
}

/** Tells the rows of two lists apart by their keys, and their contents by equality. */
class MediaBrowserItemsFactory : DiffUtil.ItemCallback<MediaBrowserAdapterItem>() {
    override fun areItemsTheSame(oldItem: MediaBrowserAdapterItem, newItem: MediaBrowserAdapterItem) = oldItem.key == newItem.key

    override fun areContentsTheSame(oldItem: MediaBrowserAdapterItem, newItem: MediaBrowserAdapterItem) = oldItem == newItem
}

/**
 * The rows of a tab: its items in the order loaded, each day's items after a header that
 * [factory] makes from the item before and the day's first item; [positions] are the headers'
 * places among [contents].
 */
class MediaBrowserItemsState(
    private val factory: (MediaBrowserDataItem?, MediaBrowserDataItem) -> MediaBrowserAdapterItem?
) {
    /** The header before [current] (a data item's row) when [prev] comes before it; null where none goes there. */
    fun headerFactory(prev: MediaBrowserDataItem?, current: MediaBrowserAdapterItem): MediaBrowserAdapterItem? =
        factory(prev, current as MediaBrowserDataItem)

    val contents = ArrayList<MediaBrowserAdapterItem>()
    val positions = ArrayList<Int>()
    val separatorPositions: List<Int> get() = positions

    /** Adds [items] after the rows there are. */
    fun append(items: List<MediaBrowserDataItem>?) {
        if (items.isNullOrEmpty()) return
        val last = contents.lastOrNull { it is MediaBrowserDataItem } as MediaBrowserDataItem?
        headerFactory(last, items.first())?.let {
            positions.add(contents.size)
            contents.add(it)
        }
        val (rows, headers) = split(items)
        headers.mapTo(positions) { it + contents.size }
        contents.addAll(rows)
    }

    /** The rows of [page] with the headers between its items (none before the first), and the headers' places among them. */
    fun split(page: List<MediaBrowserDataItem>): Pair<List<MediaBrowserAdapterItem>, MutableList<Int>> {
        val rows = ArrayList<MediaBrowserAdapterItem>()
        val headers = ArrayList<Int>()
        page.forEachIndexed { index, item ->
            if (index > 0) headerFactory(page[index - 1], item)?.let {
                headers.add(rows.size)
                rows.add(it)
            }
            rows.add(item)
        }
        return rows to headers
    }
}

/** A date header's row, on the theme's [backgroundAttr] colour. */
class MediaBrowserDateViewHolder(
    parent: ViewGroup,
    val dateFormatter: DateFormatter,
    @AttrRes backgroundAttr: Int,
    topMargin: Int,
) : RecyclerView.ViewHolder(TextView(parent.context)) {
    val dateText = itemView as TextView

    init {
        dateText.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { this.topMargin = topMargin }
        dateText.gravity = Gravity.CENTER_VERTICAL
        val padding = 16.dp.toInt()
        dateText.setPadding(padding, padding / 2, padding, padding / 2)
        ViewBindings.setBackgroundColorAttr(dateText, backgroundAttr)
    }
}
