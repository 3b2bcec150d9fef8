/*
 * Menu action that asks the user to confirm leaving the chat in a yes/no dialog, and calls
 * leaveChat for the menu's chat request only from the positive button.
 */
package com.yandex.messaging.internal.menu

import androidx.appcompat.app.AlertDialog
import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData
import com.yandex.messaging.utils.bindToLifecycle
import ru.yandex.mobile.gasstations.R

internal class LeaveAction(
    private val controller: ChatHolderDialogMenuViewController,
    private val data: MenuActionData,
) : Function0<Unit> {
    override fun invoke() {
        // run makes hostView and lifecycleOwner resolve against the controller's dependencies.
        controller.dependencies.run {
            AlertDialog
                .Builder(hostView.context, R.style.Messaging_AlertDialog)
                .setMessage(R.string.chat_leave_confirmation)
                .setPositiveButton(
                    R.string.button_yes,
                    DialogClickListener {
                        controller.actions.leaveChat(data.chatRequest)
                    })
                .setNegativeButton(R.string.button_no, null)
                .create()
                .also {
                    it.show()
                    // The dialog is shown first and then handed to bindToLifecycle with the host's
                    // lifecycle.
                    it.bindToLifecycle(lifecycleOwner.lifecycle)
                }
        }
    }
}
