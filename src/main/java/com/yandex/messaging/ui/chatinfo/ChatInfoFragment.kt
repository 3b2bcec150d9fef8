/*
 * Builds the chat info screen's brick: createBrick waits for the activity component, sets this
 * fragment and its arguments on the chat info component builder, checks that both are present, and
 * returns the brick from a new ChatInfoComponent built on the builder's parent components.
 */
package com.yandex.messaging.ui.chatinfo

import android.app.Activity
import androidx.fragment.app.Fragment
import chatinfoscreen.ChatInfoArguments
import dagger.internal.Preconditions
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import di.ChatInfoComponent
import di.ChatInfoComponentBuilder
import kotlinx.coroutines.Deferred

class ChatInfoFragment(
    activity: Activity,
    activityComponentAsync: Deferred<out ActivityComponent>
) : MessengerFragment<ChatInfoArguments>(activity, activityComponentAsync) {

    override suspend fun createBrick(): ChatInfoFragmentBrick {
        val activityComponent = activityComponentAsync.await()
        val builder = activityComponent.chatInfoComponentBuilder() as ChatInfoComponentBuilder
        builder.fragment = this
        builder.arguments = args()
        Preconditions.checkBuilderRequirement(builder.fragment, Fragment::class.java)
        Preconditions.checkBuilderRequirement(builder.arguments, ChatInfoArguments::class.java)
        // Every call builds a fresh component, so the brick comes from a new graph each time
        // rather than a cached one.
        return ChatInfoComponent(
            builder.messengerComponent,
            builder.profileComponent,
            builder.activityComponentImpl,
            builder.arguments
        ).brickProvider.get()
    }
}
