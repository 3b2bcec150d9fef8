package models

import ui.BaseListItem

/** A row of the products screen's list: [id] tells rows apart, rows of one non-empty [groupId] sit closer. */
interface ListItem : BaseListItem {
    val id: String
    val groupId: String
}
