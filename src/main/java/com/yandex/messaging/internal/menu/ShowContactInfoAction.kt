/*
 * Menu action that opens the contact info screen through the router for the menu data's user id.
 */
package com.yandex.messaging.internal.menu

import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData
import com.yandex.messaging.metrica.MetricaEvent
import contactinfo.ContactInfoArgs

internal class ShowContactInfoAction(
    private val controller: ChatHolderDialogMenuViewController,
    private val data: MenuActionData,
) : Function0<Unit> {
    override fun invoke() {
        // The click event is passed as the source, and the second argument is left null.
        controller.router.openContactInfo(ContactInfoArgs(MetricaEvent.ChatMenu.ITEM_CLICKED, null, data.userId))
    }
}
