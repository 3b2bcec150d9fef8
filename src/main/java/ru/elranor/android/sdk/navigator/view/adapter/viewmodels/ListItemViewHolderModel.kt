/*
 * Holds the values of one list row as a data class; both diff checks compare every constructor
 * field by data-class equality, including the untyped data payload, so no single field identifies
 * an item on its own.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewmodels

import recycler.ListItem

data class ListItemViewHolderModel(
        val title: String?,
        val subtitle: String? = null,
        val mode: Mode = Mode.Simple,
        val showIcon: Boolean = true,
        val data: Any? = null,
        val additionalText: String? = null,
        override val type: Int = 18,
) : ListItem {

    override fun areItemsTheSame(otherViewHolderModel: ListItem): Boolean {
        return this == otherViewHolderModel
    }

    override fun areContentsTheSame(otherViewHolderModel: ListItem): Boolean {
        return this == otherViewHolderModel
    }

    enum class Mode {
        Simple, Add
    }
}
