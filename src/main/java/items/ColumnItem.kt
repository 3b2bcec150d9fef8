package items

import recycler.ListItem

/** A pump (or car wash box) of the column chooser (view type 54): its number, its own name if any, and its pumps. */
data class ColumnItem(
    val number: Int,
    val name: String? = null,
    val pumps: List<String>? = null,
    override val type: Int = 54,
) : ListItem {
    val index: Int get() = number
    val title: String? get() = name
}
