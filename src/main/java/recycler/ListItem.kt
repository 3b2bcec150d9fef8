package recycler

/**
 * A row of a list (AddressListAdapter): its view type picks the factory that draws it. Rows are the
 * same item, and show the same content, when they are equal, unless a row says otherwise.
 */
interface ListItem {
    val type: Int

    fun areItemsTheSame(otherViewHolderModel: ListItem): Boolean = this == otherViewHolderModel

    fun areContentsTheSame(otherViewHolderModel: ListItem): Boolean = this == otherViewHolderModel
}
