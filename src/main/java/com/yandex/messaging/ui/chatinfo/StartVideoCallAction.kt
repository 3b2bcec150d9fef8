/*
 * Starts a video call to the controller's user through the router. An already active call blocks
 * this and shows a short toast instead.
 */
package com.yandex.messaging.ui.chatinfo

import android.widget.Toast
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.internal.entities.message.calls.CallParams
import com.yandex.messaging.internal.entities.message.calls.CallType
import logging.ErrorLogger
import ru.yandex.mobile.gasstations.R

class StartVideoCallAction(private val brick: ContactInfoFragmentBrick) {
    operator fun invoke() {
        val controller = brick.controller
        // The userId assertion runs before the active-call check, so it is evaluated even when the
        // toast path is taken.
        ErrorLogger.assertNotNull(null, controller.userId)
        if (controller.callsObserver.hasActiveCall()) {
            Toast.makeText(controller.context, R.string.messaging_already_have_call_text, Toast.LENGTH_SHORT).show()
        } else {
            val userId = controller.userId
            if (userId != null) {
                controller.router.openCall(AvatarUrls.privateChatRequest(userId), CallParams(CallType.VIDEO))
            }
        }
    }
}
