/*
 * Shows a yes/no confirmation and suspends until a callback resumes the coroutine. The
 * R.string.button_yes callback resumes with true. The R.string.button_no callback and the cancel
 * listener resume with false. On true, the chat is hidden through chatActions.hide() and
 * navigation.openChat() follows.
 */
package com.yandex.messaging.ui.timeline

import android.app.AlertDialog
import com.google.android.gms.internal.location.d_2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import ru.yandex.mobile.gasstations.R
import useractions.TimelineUserActions

internal suspend fun TimelineUserActions.hideChatOrChannel() {
    val controller = controllerRef.get()
    val shouldHideChat = suspendCoroutine<Boolean> { cont ->
        val dialogBuilder = d_2(controller.activity)
        dialogBuilder.e(R.string.chat_leave_confirmation)
        dialogBuilder.c(R.string.button_yes) { _, _ -> cont.resume(true) }
        dialogBuilder.b(R.string.button_no) { _, _ -> cont.resume(false) }
        (dialogBuilder.b as AlertDialog.Builder).setOnCancelListener { cont.resume(false) }
        dialogBuilder.f()
    }

    if (shouldHideChat) {
        chatActions.hide()
        navigation.openChat()
    }
}
