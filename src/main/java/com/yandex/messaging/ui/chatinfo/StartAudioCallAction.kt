/*
 * Starts an audio call to the controller's user unless a call is already active. In that case only
 * a short toast is shown and no call opens.
 */
package com.yandex.messaging.ui.chatinfo

import android.widget.Toast
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.internal.entities.message.calls.CallParams
import com.yandex.messaging.internal.entities.message.calls.CallType
import ru.yandex.mobile.gasstations.R

class StartAudioCallAction(private val brick: ContactInfoFragmentBrick) {
    operator fun invoke() {
        val controller = brick.controller
        if (controller.callsObserver.hasActiveCall()) {
            Toast.makeText(controller.context, R.string.messaging_already_have_call_text, Toast.LENGTH_SHORT).show()
        } else {
            val userId = controller.userId
            // With no active call but a null userId, the method does nothing visible.
            if (userId != null) {
                controller.router.openCall(AvatarUrls.privateChatRequest(userId), CallParams(CallType.AUDIO))
            }
        }
    }
}
