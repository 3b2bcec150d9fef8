/*
 * Extension on FeedbackBrickUi that sends the user to feedback: the URL from feedbackUrl() when
 * the environment check passes, otherwise a fixed private chat tagged with the FEEDBACK source.
 */
package com.yandex.messaging.ui.settings

import com.yandex.messaging.ChatRequests
import com.yandex.messaging.EnvironmentChecks
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.timeline.TimelineParams

internal fun FeedbackBrickUi.openFeedback() {
    if (EnvironmentChecks.check(environment)) {
        router.openUri(uiContext.feedbackUrl())
        return
    }
    // Otherwise the feedback goes to the private support chat.
    router.openChat(
        TimelineParams(
            MetricaEvent.ProfileSource.FEEDBACK,
            ChatRequests.privateChat("5d8e56bb-08ab-4fe8-ac54-7d9e7d4f6b5c")
        )
    )
}
