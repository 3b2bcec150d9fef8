/*
 * Creates the participants screen's brick from a participants subcomponent built for this fragment
 * with its arguments and permission manager.
 */
package com.yandex.messaging.ui.chatinfo.participants

import android.app.Activity
import args.ParticipantsArguments
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import kotlinx.coroutines.Deferred

internal class ParticipantsFragment(
        activity: Activity,
        activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<ParticipantsArguments>(activity, activityComponentAsync) {

    /**
     * Suspends until the activity component is ready, and each call builds a fresh subcomponent.
     */
    override suspend fun createBrick(): ParticipantsBrick {
        val component = this
                .activityComponentAsync
                .await()
                .participantsBuilder()
                .fragment(this@ParticipantsFragment)
                .arguments(args())
                .permissionManager(permissionManager())
                .build()
        return component.brick
    }

}
