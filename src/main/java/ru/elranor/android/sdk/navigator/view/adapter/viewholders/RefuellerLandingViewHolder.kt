/*
 * Shows one refueller landing entry as a list row built in code from a ListItemComponent rather
 * than an inflated layout. The nested factory creates each holder and passes it the click
 * callback. The constructor wires the click handler and tints the right-hand image once. Each bind
 * then stores the current landing and rewrites the row's texts and image from it.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.ViewGroup
import clicks.onClick
import items.LandingItem
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import resources.ContextResources
import contextutils.getColor
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R

internal class RefuellerLandingViewHolder(
    private val component: ListItemComponent,
    onItemClick: (Refueller.Landing) -> Unit
) : ListItemViewHolder<LandingItem>(component) {

    class RefuellerLandingFactory(
        inflater: LayoutInflater,
        private val onItemClick: (Refueller.Landing) -> Unit
    ) : ViewHolderFactory(inflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> {
            return RefuellerLandingViewHolder(
                component = ListItemComponent(parent.context, null).apply {
                    // The row is sized in code because no layout file supplies the params: full
                    // parent width, height fitted to content.
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                },
                onItemClick = onItemClick
            )
        }
    }

    private var landing: Refueller.Landing? = null

    init {
        // Clicks before the first bind, or after binding an item whose landing is null, find no
        // landing and do nothing.
        component.onClick {
            landing?.let(onItemClick::invoke)
        }
        // The tint is set once here, so every bind reuses the same warning colour on the right
        // image.
        component.getRightImageView().setColorFilter(
            getColor(context, R.color.tanker_refueller_warning)
        )
    }

    override fun bind(model: LandingItem) {
        this.landing = model.landing
        // If model.landing is null the block is skipped and none of the views are rewritten.
        landing?.apply {
            component.setTitle(title)
            // The extra text is cleared first because holders are recycled: without this, a row
            // that last showed a Balance landing would keep its subtitle.
            component.setAdditionalText(null)
            component.setSubtitle(description)
            component.setImage(
                if (invalidBankProps == true) ContextResources.getDrawable(context, R.drawable.tanker_ic_warning) else null)
            when (typeId) {
                Refueller.Landing.Type.Balance -> {
                    component.setAdditionalText(subtitle)
                }
                else -> Unit
            }
        }
    }
}
