/*
 * Shows a suggested tips recipient as a name and a round avatar in an inflated layout. The factory
 * inflates without attaching the view to the parent. The holder keeps the bound item so that its
 * single click listener can report it, and a click before any bind is ignored. Child views are
 * found once through containerView and reused from the map on later binds.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import clicks.onClick as setClickListener
import com.bumptech.glide.Glide
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import listitems.TipsRecipientSuggestItem
import ru.yandex.mobile.gasstations.R

internal class TipsRecipientSuggestViewHolder(
    view: View,
    private val onItemClick: (TipsRecipientSuggestItem) -> Unit
) :
    ListItemViewHolder<ListItem>(view) {

    /**
     * Whole item is kept because the callback receives the item, not just its contact.
     */
    private var suggest: TipsRecipientSuggestItem? = null
    /**
     * Filled lazily by getCachedView and keyed by view id.
     */
    private val viewCache = mutableMapOf<Int, View>()

    class TipsRecipientSuggestFactory(
        layoutInflater: LayoutInflater,
        private val onItemClick: (TipsRecipientSuggestItem) -> Unit
    ) : ViewHolderFactory(layoutInflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> = TipsRecipientSuggestViewHolder(
            layoutInflater.inflate(
                R.layout.tanker_item_tips_recipient,
                parent,
                false
            ),
            onItemClick
        )
    }

    init {
        view.setClickListener {
            suggest?.let { onItemClick.invoke(it) }
        }
    }

    override fun bind(item: ListItem) {
        item as TipsRecipientSuggestItem
        this.suggest = item

        // Each space becomes a line break, so a first and last name separated by a space shows on
        // two lines. A null full name leaves the text null, and a missing view id throws on the !!
        // assertion.
        getCachedView<TextView>(R.id.nameTv)!!.text = item.contact.fullName?.replace(" ", "\n")
        // Glide shows the placeholder until the image arrives and crops the result to a circle.
        // The same cached image view is both the lifecycle anchor and the target.
        Glide.with(getCachedView<AppCompatImageView>(R.id.avatarIv)!!)
            .load(item.contact.avatarUrl)
            .placeholder(R.drawable.tanker_ic_tanker_placeholder)
            .circleCrop()
            .into(getCachedView<AppCompatImageView>(R.id.avatarIv)!!)
    }

    // Looks the view up in the container once and keeps it by id.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> getCachedView(id: Int): T? =
        (viewCache[id] ?: containerView?.findViewById<View>(id)?.also { viewCache[id] = it }) as T?
}
