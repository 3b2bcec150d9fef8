/*
 * Menu action that only reports a chat-menu item-click metrica event through the controller's
 * router.
 */
package com.yandex.messaging.internal.menu

import com.yandex.messaging.metrica.MetricaEvent
import kj0.MetricaReport

internal class ReorderPinAction(
    private val controller: ChatHolderDialogMenuViewController,
) : Function0<Unit> {
    override fun invoke() {
        controller.router.report(MetricaReport(MetricaEvent.ChatMenu.ITEM_CLICKED))
    }
}
