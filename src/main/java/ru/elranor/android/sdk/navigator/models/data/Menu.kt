/*
 * Serializable menu model: an optional header and height, plus groups that each carry an optional
 * title, a separator flag and Tile widgets.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class Menu(
    val header: Header?,
    val groups: List<Group>,
    val height: Int?
): Serializable {

    data class Header(
        val title: String?,
        val description: String?
    ): Serializable

    data class Group(
        val title: String?,
        val separator: Boolean,
        val widgets: List<Tile>
    ): Serializable

}
