package com.yandex.messaging.ui.chatlist

import android.app.Activity
import com.yandex.bricks.Brick
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.internal.view.chatlist.ChatListViewController
import com.yandex.messaging.navigation.MessengerFragment
import di.ActivityComponentImpl
import kotlinx.coroutines.Deferred

/** The messenger activity's chat list screen. */
class ChatListFragment(
    activity: Activity,
    activityComponentAsync: Deferred<out ActivityComponent>
) : MessengerFragment<Unit>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        val component = activityComponentAsync.await() as ActivityComponentImpl
        return ChatListViewController(requireActivity(), component.profileComponent, component.router)
    }
}
