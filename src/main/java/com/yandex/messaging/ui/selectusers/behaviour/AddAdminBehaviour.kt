/*
 * Lets the user pick someone to make an admin of a chat. onCreate subscribes to the chat's admin
 * set, caches it and refreshes the view's selection on each update. addAdmin checks that cache
 * before calling chatActions.addAdmin and routing back. onDestroy closes the subscription.
 */
package com.yandex.messaging.ui.selectusers.behaviour

import android.widget.Toast
import chatactions.ChatActions
import chatadmins.ChatAdminsObservable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.selectusers.RequestUserForActionViewController
import ru.yandex.mobile.gasstations.R
import selectusers.SelectUsersBehaviour
import dagger.Lazy

class AddAdminBehaviour(
    private val router: Router,
    private val chatActions: ChatActions,
    private val chatRequest: ChatRequest,
    private val chatAdminsObservable: ChatAdminsObservable,
    private val view: Lazy<RequestUserForActionViewController>,
) : SelectUsersBehaviour {

    private var adminsSubscription: AuthorizedComponent.AdminsSubscription? = null
    /**
     * Empty until the first subscription callback, so an addAdmin before it treats every guid as
     * not yet an admin.
     */
    private var adminGuids: Set<String> = setOf()

    override fun addAdmin(itemGuid: String) {
        // A guid that is already an admin only gets a short toast, and the screen stays open.
        if (itemGuid !in adminGuids) {
            chatActions.addAdmin(itemGuid)
            router.back()
        } else {
            Toast.makeText(view.get().activity, R.string.user_already_admin, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate() {
        adminsSubscription = chatAdminsObservable.subscribe(chatRequest) { adminGuids ->
            this.adminGuids = adminGuids
            view.get().refreshSelection()
        } as AuthorizedComponent.AdminsSubscription
    }

    override fun onDestroy() {
        // Closing and then nulling makes a repeated onDestroy a no-op.
        adminsSubscription?.close()
        adminsSubscription = null
    }

    override fun getAdminGuids(): Set<String> {
        return adminGuids
    }
}
