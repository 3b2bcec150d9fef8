/*
 * Binds a ListItemViewHolderModel onto a ListItemComponent row and reports taps and long presses
 * on that row back to the caller with the bound model. The Factory builds the row in code rather
 * than from a layout, making it full width and content height, and passes both callbacks into each
 * holder. Click listeners are set once at construction and read the most recently bound model, so
 * bind must run before taps reach the callbacks.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import contextutils.getDrawableCompat as drawable
import clicks.onClick as setClickListener
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.ListItemViewHolderModel
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R
import recycler.ListItem
import recycler.ViewHolder
import recycler.ViewHolderFactory

class ListItemViewHolder(
    view: View,
    private val onItemClick: (ListItemViewHolderModel) -> Unit,
    private val onItemLongClick: (ListItemViewHolderModel) -> Unit
) : ViewHolder<ListItemViewHolderModel>(view) {

    /**
     * Last model passed to bind; it stays null until then, so taps before the first bind do
     * nothing.
     */
    private var currentModel: ListItemViewHolderModel? = null

    init {
        view.setClickListener {
            currentModel?.let {
                onItemClick(it)
            }
        }
        view.setOnLongClickListener {
            currentModel?.let {
                onItemLongClick(it)
            }
            // Returning true marks the long press as handled, even when no model is bound yet.
            true
        }
    }

    override fun bind(model: ListItemViewHolderModel) {
        model.also {
            currentModel = it
            (itemView as ListItemComponent).apply {
                setTitle(it.title)
                setSubtitle(it.subtitle)
                setShowArrow(it.showIcon)
                setAdditionalText(it.additionalText)
                // Modes other than Add and Simple leave the icon untouched, so a recycled row
                // keeps whatever icon its previous model set.
                when (it.mode) {
                    ListItemViewHolderModel.Mode.Add -> setIcon(this@ListItemViewHolder.context.drawable(R.drawable.tanker_ic_add))
                    ListItemViewHolderModel.Mode.Simple -> setIcon(this@ListItemViewHolder.context.drawable(R.drawable.tanker_ic_plus_arrow_right))
                    else -> Unit
                }
            }
        }
    }

    /**
     * The empty default for onItemLongClick lets callers that ignore long presses omit it.
     */
    class Factory(
        inflater: LayoutInflater,
        private val onItemClick: (ListItemViewHolderModel) -> Unit,
        private val onItemLongClick: (ListItemViewHolderModel) -> Unit = {},
    ) : ViewHolderFactory(inflater) {

        override fun createViewHolder(parent: ViewGroup): ViewHolder<out ListItem> {
            return ListItemViewHolder(
                ListItemComponent(parent.context, null).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                },
                onItemClick,
                onItemLongClick
            )
        }
    }
}
