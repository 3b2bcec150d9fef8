package divitems

import divdata.BankDivData
import models.ListItem

/** A row of the products screen drawn from a div: [div] tells what it is, [data] what it shows. */
data class DivListItem(
    override val id: String,
    val div: Div,
    val data: BankDivData,
    override val groupId: String = "",
) : ListItem {

    /** What a div row is on the products screen. */
    interface Div
}
