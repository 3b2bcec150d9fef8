/*
 * Asks the user to confirm clearing the chat history and suspends the coroutine until the dialog
 * produces a Boolean. Only a true result runs androidx.camera.core.d_2.l(), then
 * chatActions.actions.clearHistory on chatActions.chat, then navigation.openChat(), in that order.
 */
package com.yandex.messaging.ui.timeline

import android.app.AlertDialog
import com.google.android.gms.internal.location.d_2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import ru.yandex.mobile.gasstations.R
import useractions.TimelineUserActions

internal suspend fun TimelineUserActions.clearChatHistory() {
    val controller = controllerRef.get()
    val shouldClearChatHistory = suspendCoroutine<Boolean> { cont ->
        val rejection = Ref.BooleanRef()

        val dialogBuilder = d_2(controller.activity)
        dialogBuilder.e(R.string.clear_chat_clarification_text)
        (dialogBuilder.b as AlertDialog.Builder).setOnDismissListener {
            if (!rejection.element) {
                cont.resume(false)
            }
        }
        dialogBuilder.c(R.string.messaging_button_ok_text) { _, _ ->
            rejection.element = true
            cont.resume(true)
        }
        // The callback paired with R.string.button_cancel does nothing itself. The false result
        // comes only from the dismiss listener.
        dialogBuilder.b(R.string.button_cancel) { _, _ -> }
        dialogBuilder.f()
    }

    if (shouldClearChatHistory) {
        androidx.camera.core.d_2.l()
        chatActions.actions.clearHistory(chatActions.chat)
        navigation.openChat()
    }
}
