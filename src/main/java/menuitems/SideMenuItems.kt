package menuitems

import recycler.ListItem
import ru.yandex.mobile.gasstations.services.settings.UserCredential

/*
 * The rows of the side menu. Each row's type picks the holder factory that SideMenuView registers
 * under that number.
 */

/** A plain entry: its id tells SideMenuView which screen a tap opens. */
data class MenuEntry(val id: Int, val label: String) : ListItem {
    override val type: Int get() = 1

    val text: String get() = label
}

/** The signed-in user's header. */
data class MenuProfile(val profile: UserCredential) : ListItem {
    override val type: Int get() = 2
}

class MenuLogout : ListItem {
    override val type: Int get() = 4

    override fun equals(other: Any?) = other is MenuLogout

    override fun hashCode() = type
}

/** The day/night switch; the flag is the switch's checked state. */
data class MenuNightMode(val isNightModeEnabled: Boolean) : ListItem {
    override val type: Int get() = 5

    val isNightEnabled: Boolean get() = isNightModeEnabled
}

class MenuLogin : ListItem {
    override val type: Int get() = 6

    override fun equals(other: Any?) = other is MenuLogin

    override fun hashCode() = type
}

class MenuDivider : ListItem {
    override val type: Int get() = 7

    override fun equals(other: Any?) = other is MenuDivider

    override fun hashCode() = type
}

/** An empty row that holds the place of an entry while the account is not known. */
class CardStateInteractorImpl : ListItem {
    override val type: Int get() = 8
}

/** The tow-truck entry; the badge marks a tow order in progress. */
data class MenuEvacuator(val badge: Boolean) : ListItem {
    override val type: Int get() = 10
}
