/*
 * Adapts a paged list of media entries for a RecyclerView and inserts a date row wherever a new
 * calendar day begins, leaving the entry views themselves to subclasses. separatedList is given
 * getSeparatorItemIfNeeded to decide where date rows go, and items holds the mixed list that
 * binding, view-type lookup and item count all read. The first row, and each row right after a
 * date row, is tagged to skip its divider. getItemAt turns an adapter position back into a
 * data-only index for the Host's loader.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import formatting.DateFormatter
import lists.ListWrapper
import mediabrowser.MediaBrowserAdapterItem
import mediabrowser.MediaBrowserDataItem
import mediabrowser.MediaBrowserDateItem
import mediabrowser.MediaBrowserDateViewHolder
import mediabrowser.MediaBrowserItemsFactory
import mediabrowser.MediaBrowserItemsState
import com.yandex.messaging.paging.PagedLoader
import ru.yandex.mobile.gasstations.R
import viewtypes.ViewTypeHelper
import java.util.Calendar
import java.util.Date

internal abstract class MediaBrowserAdapter(
    private val dateFormatter: DateFormatter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Subclasses build and bind every non-date row, and the position passed to bindItemViewHolder
     * still counts the date rows.
     */
    abstract fun createItemViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder

    abstract fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    var host: Host? = null
    /**
     * getStartOfDay reuses and mutates this one instance, so every day boundary is taken in the
     * default time zone that Calendar.getInstance picks.
     */
    private val calendar = Calendar.getInstance()
    val items = ListWrapper<MediaBrowserAdapterItem>(MediaBrowserItemsFactory())
    val separatedList = MediaBrowserItemsState(::getSeparatorItemIfNeeded)

    open fun createDateViewHolder(viewGroup: ViewGroup): MediaBrowserDateViewHolder =
        MediaBrowserDateViewHolder(
            viewGroup,
            dateFormatter,
            R.attr.messagingCommonBackgroundSecondaryColor,
            0
        ).apply {
            // Date rows carry the skip-divider tag from creation, which is why onViewRecycled
            // leaves them untouched.
            itemView.setTag(R.id.should_skip_divider, true)
        }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This uses the same ViewTypeHelper call as getItemViewType, so both must keep passing 1
        // for date rows or date holders are never created.
        return if (viewType == ViewTypeHelper.viewType(this, 1)) {
           createDateViewHolder(parent)
        } else {
            createItemViewHolder(parent)
        }
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.list[position]
        if (item is MediaBrowserDateItem) {
            // Throws IllegalStateException if a date row ever receives a holder made by
            // createItemViewHolder.
            check(holder is MediaBrowserDateViewHolder)
            holder.dateText.text = holder.dateFormatter.format(item.date)
        } else {
            // The tag is only ever set here and cleared in onViewRecycled, so a holder bound at a
            // mid-day position after recycling keeps its divider.
            if (position == 0 || items.list.getOrNull(position - 1) is MediaBrowserDateItem) {
                holder.itemView.setTag(R.id.should_skip_divider, true)
            }
            bindItemViewHolder(holder, position)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MediaBrowserDateViewHolder) return
        // Removes the tag set during binding, so that a reused holder does not skip its divider at
        // its next position.
        holder.itemView.setTag(R.id.should_skip_divider, null)
    }

    final override fun getItemViewType(position: Int): Int {
        val itemViewType = if (items.list[position] is MediaBrowserDateItem) {
            ViewTypeHelper.viewType(this, 1)
        } else {
            ViewTypeHelper.viewType(this, 2)
        }

        return itemViewType
    }

    final override fun getItemCount() = items.size()

    /**
     * Truncates to local midnight, so 14:35:20.500 on a given day becomes 00:00:00.000 of that
     * same day.
     */
    private fun getStartOfDay(timestamp: Long): Date {
        calendar.time = Date(timestamp)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    private fun getSeparatorItemIfNeeded(
        prevItem: MediaBrowserDataItem?,
        currentItem: MediaBrowserDataItem
    ): MediaBrowserAdapterItem? {
        val currentItemStartOfDay = getStartOfDay(currentItem.timestamp())

        if (prevItem == null) {
            return MediaBrowserDateItem(currentItemStartOfDay)
        }

        // This assumes newest-first order, because a separator appears only when the current entry
        // falls before midnight of the previous entry's day. For example, previous at 10:00 on day
        // 5 and current at 23:00 on day 4 adds a day-4 row, but current at 08:00 on day 5 adds
        // none.
        if (currentItem.timestamp() < getStartOfDay(prevItem.timestamp()).time) {
            return MediaBrowserDateItem(currentItemStartOfDay)
        }

        return null
    }

    fun getItemAt(pos: Int): MediaBrowserAdapterItem? {
        host?.let { currentHost ->
            // Position among data items only, without the date separators before it.
            val offset = separatedList.separatorPositions.count { it < pos }
            // With no host the item is still returned but no load is requested. With separators at
            // 0 and 5 and pos 7 the offset is 2, so data index 5 is requested.
            currentHost.itemsSource.onItemRequested(pos - offset)
        }
        return items.list[pos]
    }

    /** Where the adapter's items come from. */
    interface Host {
        val itemsSource: PagedLoader<Long, *>
    }
}
