/*
 * Builds TimelineParams from a private chat request for brick.chatId, with the Timeline source and
 * focusInput set to true, and passes them with brick.timelineRouter to d_2.m.
 */
package com.yandex.messaging.ui.chatinfo

import androidx.activity.result.d_2
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.timeline.TimelineParams

class OpenMessagesAction(private val brick: ContactInfoFragmentBrick) {
    operator fun invoke() {
        d_2.m(
            brick.timelineRouter,
            TimelineParams(
                MetricaEvent.Timeline,
                AvatarUrls.privateChatRequest(brick.chatId),
                focusInput = true
            ),
            false,
            null,
            6,
            null
        )
    }
}
