/*
 * Shows the private-chat clarification text and suspends until the dialog is dismissed. It then
 * calls androidx.camera.core.d_2.l(), hides the chat through chatActions.actions.hidePrivateChat
 * and calls navigation.openChat().
 */
package com.yandex.messaging.ui.timeline

import android.app.AlertDialog
import com.google.android.gms.internal.location.d_2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import ru.yandex.mobile.gasstations.R
import useractions.TimelineUserActions

internal suspend fun TimelineUserActions.hidePrivateChat() {
    val controller = controllerRef.get()
    val shouldHidePrivateChat = suspendCoroutine<Boolean> { cont ->
        val dialogBuilder = d_2(controller.activity)
        dialogBuilder.e(R.string.messaging_hide_private_chat_clarification_text)
        (dialogBuilder.b as AlertDialog.Builder).setOnDismissListener {
            cont.resume(true)
        }
        dialogBuilder.c(R.string.button_yes) { _, _ -> }
        dialogBuilder.f()
    }

    if (shouldHidePrivateChat) {
        androidx.camera.core.d_2.l()
        chatActions.actions.hidePrivateChat(chatActions.chat)
        navigation.openChat()
    }
}
