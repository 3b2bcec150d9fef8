/*
 * Shows a tips recipient in a ListItemComponent, with the name as the title, the phone number as
 * the subtitle, and a round avatar next to it. The factory inflates the row, and the holder stores
 * the bound contact so that its click listener can pass the contact back. A click before any bind
 * is ignored. Views are looked up once and cached by id.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import clicks.onClick as setClickListener
import com.bumptech.glide.Glide
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import listitems.TipsRecipientItem
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R

internal class TipsRecipientViewHolder(
    view: View,
    private val onItemClick: (Refueller.Contact) -> Unit
) :
    ListItemViewHolder<ListItem>(view) {

    /**
     * Only the contact is kept, since that is all the click callback takes.
     */
    private var contact: Refueller.Contact? = null
    private val viewCache = mutableMapOf<Int, View>()

    class TipsRecipientFactory(
        layoutInflater: LayoutInflater,
        private val onItemClick: (Refueller.Contact) -> Unit
    ) : ViewHolderFactory(layoutInflater) {

        // The view is inflated against the parent for layout params but not attached to it.
        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> = TipsRecipientViewHolder(
            layoutInflater.inflate(
                R.layout.item_tips_recipient,
                parent,
                false
            ),
            onItemClick
        )
    }

    /**
     * The cache lookup here works only because viewCache is declared above this block. Kotlin runs
     * initializers in declaration order, so moving the map below the block would leave it null at
     * this point.
     */
    init {
        view.setClickListener {
            contact?.let { onItemClick.invoke(it) }
        }
        // The arrow is hidden once at creation because bind never changes it. This lookup also
        // seeds the cache.
        getCachedView<ListItemComponent>(R.id.listItem)!!.setShowArrow(false)
    }

    override fun bind(item: ListItem) {
        item as TipsRecipientItem

        this.contact = item.contact

        // Title and subtitle come from the same contact so that a recycled row never mixes two
        // recipients.
        getCachedView<ListItemComponent>(R.id.listItem)!!.setTitle(item.contact.name)
        getCachedView<ListItemComponent>(R.id.listItem)!!.setSubtitle(item.contact.phone)
        // Loads the avatar with its own placeholder, crops it to a circle, and uses the cached
        // image view as both anchor and target.
        Glide.with(getCachedView<AppCompatImageView>(R.id.avatarIv)!!)
            .load(item.contact.avatarUrl)
            .placeholder(R.drawable.tanker_avatar_placeholder)
            .circleCrop()
            .into(getCachedView<AppCompatImageView>(R.id.avatarIv)!!)
    }

    // Looks the view up in the container once and keeps it by id.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> getCachedView(id: Int): T? =
        (viewCache[id] ?: containerView?.findViewById<View>(id)?.also { viewCache[id] = it }) as T?
}
