/*
 * Builds a user list adapter from a configuration and a delegate that passes row taps and checks
 * to an optional listener. The settings have to be given before build, because build reads them
 * once.
 */
package userlistview

import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.ui.userlist.UserListAdapter
import com.yandex.messaging.ui.userlist.UserListConfiguration
import userlistui.UserListDelegate

/** A user list: its adapter, made for its configuration, telling its listener of its rows. */
class UserListViewComponent private constructor(val adapter: UserListAdapter) {

    /** Makes a user list's component from what the list is given. */
    class UserListComponentBuilder(private val create: (UserListConfiguration, UserListDelegate) -> UserListAdapter) {
        /**
         * A default-constructed configuration is used when withConfiguration is never called.
         */
        private var configuration = UserListConfiguration()
        private var listener: UserListListener? = null

        fun withPermissionManager(permissionManager: PermissionManager) = this

        fun withConfiguration(configuration: UserListConfiguration) = apply { this.configuration = configuration }

        fun withListener(listener: UserListListener) = apply { this.listener = listener }

        fun build(): UserListViewComponent {
            // Copied into a local so the delegate keeps the listener set at build time; a later
            // withListener does not reach a component that is already built.
            val listener = listener
            val delegate = object : UserListDelegate {
                override fun onItemClick(item: BusinessItem) {
                    listener?.onItemClick(item)
                }

                override fun setChecked(item: BusinessItem, checked: Boolean) {
                    listener?.onItemSelectionChanged(item, checked)
                }

                override fun onInviteClick() = Unit
            }
            return UserListViewComponent(create(configuration, delegate))
        }
    }
}
