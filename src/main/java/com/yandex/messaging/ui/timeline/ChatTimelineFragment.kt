package com.yandex.messaging.ui.timeline

import android.app.Activity
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.internal.view.timeline.ChatTimelineViewController
import com.yandex.messaging.navigation.MessengerFragment
import di.ActivityComponentImpl
import kotlinx.coroutines.Deferred

/** The messenger activity's screen of one chat's timeline: the chat that its arguments name. */
class ChatTimelineFragment(
    activity: Activity,
    activityComponentAsync: Deferred<out ActivityComponent>
) : MessengerFragment<Unit>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        val component = activityComponentAsync.await() as ActivityComponentImpl
        val chatId = requireNotNull(arguments?.getString(KEY_CHAT_ID)) { "no chat to show" }
        return ChatTimelineViewController(requireActivity(), ChatRequests.existing(chatId), component.profileComponent)
    }

    companion object {
        const val KEY_CHAT_ID = "Messaging.Arguments.ChatId"
    }
}
