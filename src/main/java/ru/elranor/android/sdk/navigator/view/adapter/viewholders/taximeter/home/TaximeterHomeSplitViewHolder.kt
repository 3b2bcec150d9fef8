/*
 * Shows a split-payment row whose subtitle is the formatted next payment date and whose title
 * counts the payments left. The click listener is set once in init, bind only updates the texts,
 * and every view is reached through the caching findView.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import clicks.throttleFirstClick as doWithDeFasedClickListener
import ru.elranor.android.sdk.navigator.utils.DateFormatter
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R
import homeitems.SplitItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory

class TaximeterHomeSplitViewHolder(
    view: View,
    onSplitClick: () -> Unit,
) : BaseViewHolder<SplitItem>(view) {

    private val viewCache = mutableMapOf<Int, View>()

    init {
        findView<ListItemComponent>(R.id.splitListItem).doWithDeFasedClickListener {
            onSplitClick()
        }
    }

    override fun bind(model: SplitItem) {
        // A null nextPayDate passes null as the subtitle instead of a formatted date.
        findView<ListItemComponent>(R.id.splitListItem).setSubtitle(model.split.nextPayDate?.let {
            DateFormatter.format(context, it)
        })

        // The title is null unless countPays exists and its Int value is above zero. For a count
        // of 3, the string resource receives "3".
        findView<ListItemComponent>(R.id.splitListItem).setTitle(model.split.countPays
            ?.takeIf { it.toInt() > 0 }?.let {  countPays ->
                context.getString(R.string.tanker_taxi_split_payments_left, countPays.toInt().toString())
        })
    }

    // Looks views up in the item layout once and caches the ones found.
    fun <T : View> findView(id: Int): T {
        val view = viewCache[id] ?: containerView?.findViewById<View>(id)?.also { viewCache[id] = it }
        return view as T
    }

    class SplitViewHolderFactory(
        layoutInflater: LayoutInflater,
        private val onSplitClick: () -> Unit,
    ) : ViewHolderFactory(layoutInflater) {

        /**
         * Inflates the split row layout against parent without attaching it, and gives each holder
         * the same onSplitClick.
         */
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            return TaximeterHomeSplitViewHolder(
                view = layoutInflater.inflate(
                    R.layout.tanker_item_taxi_home_split,
                    parent,
                    false
                ),
                onSplitClick = onSplitClick,
            )
        }
    }

}
