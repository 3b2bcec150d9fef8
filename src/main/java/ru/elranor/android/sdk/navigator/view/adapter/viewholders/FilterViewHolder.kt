/*
 * Shows one fuel type as a filter row. Bind sets the title to the fuel's full name and marks the
 * row selected from the item. It loads the fuel icon with Glide only when an icon URL is present.
 * A tap passes the last bound fuel to the callback.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import clicks.onClick as setOnClick
import com.bumptech.glide.Glide
import items.FilterItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R

internal class FilterViewHolder(
    view: View,
    onItemClick: (Fuel) -> Unit,
) : BaseViewHolder<FilterItem>(view) {

    /**
     * Set in bind and read by the click listener; it is null before the first bind, when taps do
     * nothing.
     */
    private var fuel: Fuel? = null

    private val viewCache = LinkedHashMap<Int, View>()

    init {
        view.setOnClick {
            fuel?.let(onItemClick)
        }
    }

    override fun bind(model: FilterItem) {
        fuel = model.fuel
        findCachedView<TextView>(com.yandex.passport.R.id.title).text = model.fuel.fullName
        itemView.isSelected = model.selected
        val iconUrl = model.fuel.iconUrl
        if (!iconUrl.isNullOrBlank()) {
            Glide.with(itemView)
                .load(model.fuel.iconUrl)
                .into(findCachedView<ImageView>(R.id.iconIv))
        }
        // A null or blank URL hides the icon instead of loading one, so an image left from an
        // earlier bind of this reused row is not shown.
        findCachedView<ImageView>(R.id.iconIv).setVisible(!model.fuel.iconUrl.isNullOrBlank())
    }

    // Looks the view up in the container once and keeps it by id
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = containerView?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    class FilterFactory(
        inflater: LayoutInflater,
        private val onItemClick: (Fuel) -> Unit,
    ) : ViewHolderFactory(inflater) {
        /**
         * Each holder wraps a freshly inflated filter layout, created without attaching it to the
         * parent.
         */
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            return FilterViewHolder(
                layoutInflater.inflate(R.layout.tanker_item_filter, parent, false),
                onItemClick
            )
        }
    }
}
