package com.yandex.messaging.ui.pin

import android.app.Activity
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.domain.chatlist.PinnedChatsUseCase
import com.yandex.messaging.navigation.MessengerFragment
import di.ActivityComponentImpl
import kotlinx.coroutines.Deferred
import displaychat.AvatarLoader
import chatinfo.ChatInfoUseCase
import pinning.ReorderPinsUseCase

class ReorderPinsFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<Unit>(activity, activityComponentAsync) {

    /**
     * Suspends until the activity component is available.
     */
    override suspend fun createBrick(): ReorderPinsBrick {
        val component = activityComponentAsync.await() as ActivityComponentImpl
        val profile = component.profileComponent
        val activity = requireActivity()
        return ReorderPinsBrick(
            ReorderPinsUi(activity, component.router),
            ReorderPinsAdapter(AvatarLoader(activity, ChatInfoUseCase(profile))),
            PinnedChatsUseCase(profile),
            ReorderPinsUseCase(profile),
            component.router
        )
    }
}
