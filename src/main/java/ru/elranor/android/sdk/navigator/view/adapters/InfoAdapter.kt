/*
 * Feeds a RecyclerView with InfoItem rows and picks the layout from each item's InfoType value.
 * Binding fills the title and an optional subtitle and sets the divider: a separator hides its
 * divider when it is last, and a row just before a separator keeps its divider's space but draws
 * nothing. Only DEFAULT rows get a click listener, which looks up the current item by adapter
 * position. updateItems swaps the list and redraws every row.
 */
package ru.elranor.android.sdk.navigator.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R
import strings.isBlankOrIsNullText

class InfoAdapter(
    var items: List<InfoItem>,
    private val clickListener: OnItemClickListener
) : RecyclerView.Adapter<InfoAdapter.InfoViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(infoItem: InfoItem)
    }

    class InfoItem(
        val id: String? = null,
        val title: String? = null,
        val type: InfoType = InfoType.DEFAULT,
        val subtitle: String? = null
    ) {
        /**
         * Fixed at null, yet it still takes part in equals, hashCode and toString, so it never
         * tells two items apart.
         */
        val url: String? = null

        override fun toString(): String {
            return "InfoItem(id=$id, title=$title, url=$url, type=$type, subtitle=$subtitle)"
        }

        /**
         * Compares the same five fields that hashCode folds, so equal items also hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InfoItem) return false

            if (id != other.id) return false
            if (title != other.title) return false
            if (url != other.url) return false
            if (type != other.type) return false
            if (subtitle != other.subtitle) return false

            return true
        }

        override fun hashCode(): Int {
            // Each step multiplies by 31 and adds the next field's hash, and a null field adds 0.
            var result = id?.hashCode() ?: 0
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (url?.hashCode() ?: 0)
            result = 31 * result + type.hashCode()
            result = 31 * result + (subtitle?.hashCode() ?: 0)
            return result
        }
    }

    enum class InfoType(val value: Int) {
        DEFAULT(1),
        SEPARATOR(2)
    }

    inner class InfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView? = view.findViewById(com.yandex.passport.R.id.title)
        val subtitle: TextView? = view.findViewById(R.id.subtitle)
        val divider: View? = view.findViewById(R.id.divider)
    }

    override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
        // In a 4-item list, a separator at position 3 is last (itemCount - 1 = 3), so its divider
        // is hidden; anywhere else it shows. Every branch sets visibility explicitly because
        // holders are reused.
        if (items.getOrNull(position)?.type == InfoType.SEPARATOR) {
            holder.divider?.isVisible = position != itemCount - 1
        } else {
            // isInvisible keeps the divider's space but draws nothing when the next row is a
            // separator.
            if (items.getOrNull(position + 1)?.type == InfoType.SEPARATOR) {
                holder.divider?.isInvisible = true
            } else {
                holder.divider?.isVisible = true
            }
        }

        items.getOrNull(position)?.let { item ->
            item.title?.let {
                holder.title?.text = it
            }

            // Subtitle text rejected by isBlankOrIsNullText becomes null, so the elvis branch
            // hides the view; otherwise the text is set and the view shown.
            item.subtitle?.let {
                if (it.isBlankOrIsNullText()) null else it
            }?.let {
                holder.subtitle?.text = it
                holder.subtitle?.show()
            } ?: holder.subtitle?.hide()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
        val viewHolder = InfoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    if (viewType == InfoType.SEPARATOR.value) {
                        // viewType is the InfoType value from getItemViewType, so 2 selects the
                        // separator layout and any other value selects the info layout.
                        R.layout.tanker_item_wallet_separator
                    } else {
                        R.layout.tanker_item_info
                    }, parent, false
                )
        )

        if (viewType == InfoType.DEFAULT.value) {
            viewHolder.itemView.setOnClickListener {
                // adapterPosition is read at click time, so the current item is used after list
                // changes; getOrNull yields null for a -1 or out-of-range index, and the click is
                // ignored.
                items.getOrNull(viewHolder.adapterPosition)?.let(clickListener::onItemClick)
            }
        }

        return viewHolder
    }

    override fun getItemViewType(position: Int): Int {
        // A position outside the list falls back to DEFAULT's value of 1.
        return items.getOrNull(position)?.type?.value ?: InfoType.DEFAULT.value
    }

    fun updateItems(items: List<InfoItem>) {
        // The list reference is replaced and the whole list refreshed, because no diff is
        // computed.
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
