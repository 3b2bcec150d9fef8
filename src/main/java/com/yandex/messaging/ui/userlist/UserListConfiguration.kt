/*
 * Holds the settings of a user list: display mode, workflow flag, bottom padding, two optional
 * menu builders, a view type offset and a business-unit search flag, each defaulting to off, zero
 * or null. Equality and hashing are written by hand over all seven properties. Two configurations
 * with the same values therefore compare equal and hash alike, and the menu builders are compared
 * through their own equals.
 */
package com.yandex.messaging.ui.userlist

import logging.ErrorLogger

class UserListConfiguration(
    val mode: Mode = Mode.Default,
    val userWorkflowEnabled: Boolean = false,
    val bottomPadding: Int = 0,
    val userMenuBuilder: MenuBuilder? = null,
    val groupMenuBuilder: MenuBuilder? = null,
    val itemViewTypeOffset: Int = 0,
    val searchBusinessUnits: Boolean = false,
) {
    init {
        ErrorLogger.verify()
    }

    /**
     * Only Selectable and SelectableIndicator report isSelectable as true; Default and Menu do
     * not.
     */
    enum class Mode(val isSelectable: Boolean) {
        Default(false),
        Menu(false),
        Selectable(true),
        SelectableIndicator(true)
    }

    override fun toString(): String {
        return "UserListConfiguration(mode=$mode, userWorkflowEnabled=$userWorkflowEnabled, bottomPadding=$bottomPadding, userMenuBuilder=$userMenuBuilder, groupMenuBuilder=$groupMenuBuilder, itemViewTypeOffset=$itemViewTypeOffset, searchBusinessUnits=$searchBusinessUnits)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserListConfiguration) return false
        if (mode != other.mode) return false
        if (userWorkflowEnabled != other.userWorkflowEnabled) return false
        if (bottomPadding != other.bottomPadding) return false
        if (userMenuBuilder != other.userMenuBuilder) return false
        if (groupMenuBuilder != other.groupMenuBuilder) return false
        if (itemViewTypeOffset != other.itemViewTypeOffset) return false
        if (searchBusinessUnits != other.searchBusinessUnits) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mode.hashCode()
        // Each step multiplies the running value by 31 and then adds the next property. Booleans
        // add 1 for true and 0 for false, and a null menu builder adds 0. For example, with every
        // default except userWorkflowEnabled set to true, this line gives 31 × mode.hashCode() +
        // 1.
        result = 31 * result + (if (userWorkflowEnabled) 1 else 0)
        result = 31 * result + bottomPadding
        result = 31 * result + (userMenuBuilder?.hashCode() ?: 0)
        result = 31 * result + (groupMenuBuilder?.hashCode() ?: 0)
        result = 31 * result + itemViewTypeOffset
        result = 31 * result + (if (searchBusinessUnits) 1 else 0)
        return result
    }

}
