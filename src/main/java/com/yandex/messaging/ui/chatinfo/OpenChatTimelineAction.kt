/*
 * Opens the private chat timeline with the controller's user, using a private chat request built
 * from the userId and the Timeline source.
 */
package com.yandex.messaging.ui.chatinfo

import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.timeline.TimelineParams
import logging.ErrorLogger

class OpenChatTimelineAction(private val brick: ContactInfoFragmentBrick) {
    operator fun invoke() {
        val controller = brick.controller
        ErrorLogger.assertNotNull(null, controller.userId)
        val userId = controller.userId
        // A null userId leaves the screen unchanged.
        if (userId != null) {
            val router = controller.router
            val request = AvatarUrls.privateChatRequest(userId)
            router.openChat(TimelineParams(MetricaEvent.Timeline, request))
        }
    }
}
