package com.yandex.messaging.internal.menu

/**
 * Menu-close callback that only delegates to the reporter.
 */
internal class ChatMenuClosedAction(
    private val controller: ChatHolderDialogMenuViewController,
) : Function0<Unit> {
    override fun invoke() {
        // Reports the "chat menu closed" event with the chat id and source
        controller.reporter.reportMenuClosed()
    }

}
