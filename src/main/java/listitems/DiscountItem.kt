package listitems

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Discount

/** A discount or loyalty card row of the discounts list. */
data class DiscountItem(val discount: Discount) : ListItem {
    override val type: Int get() = 69
}
