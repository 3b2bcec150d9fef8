package listitems

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Badge

/** A wallet action (add a card, bind a fast-payment account, a server's link). */
data class WalletActionItem(
    val id: String?,
    val title: String?,
    val url: String?,
    val badge: Badge? = null,
    val warningText: String? = null,
    val accessoryText: String? = null,
) : ListItem {
    override val type: Int get() = 46
}
