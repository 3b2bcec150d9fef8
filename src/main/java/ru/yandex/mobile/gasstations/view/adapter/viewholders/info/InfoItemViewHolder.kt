/*
 * Shows one profile information item per list row, as a fixed-height titled component, and reports
 * taps on the row with that item. The factory builds the component in code. Each bind stores the
 * item that later clicks hand to the callback.
 */
package ru.yandex.mobile.gasstations.view.adapter.viewholders.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import clicks.onClick
import metrics.Dimens
import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation
import ru.elranor.ui.ListItemComponent
import models.InfoItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory

internal class InfoItemViewHolder(
    view: View,
    onItemClick: (UserProfileInformation.Item) -> Unit
) : BaseViewHolder<ListItem>(view) {

    /**
     * Stays null until the first bind, so a tap before any bind reports nothing.
     */
    private var selectedItem: UserProfileInformation.Item? = null

    init {
        view.onClick {
            selectedItem?.let(onItemClick)
        }
    }

    override fun bind(model: ListItem) {
        // Throws ClassCastException if the adapter routes any other ListItem type to this holder.
        model as InfoItem
        selectedItem = model.item
        (itemView as ListItemComponent).setTitle(selectedItem?.title)
    }

    class Factory(
        inflater: LayoutInflater,
        val onItemClick: (UserProfileInformation.Item) -> Unit
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {

            // The 60 dp height is converted to pixels with Dimens.density and then truncated. At a
            // density of 2.75 the row is 165 px high.
            val itemHeightDp = 60
            @Suppress("MagicNumber")
            return InfoItemViewHolder(
                ListItemComponent(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (itemHeightDp * Dimens.density).toInt()
                    )
                },
                onItemClick
            )
        }
    }
}
