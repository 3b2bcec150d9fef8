/*
 * Hosts the blocked-users brick in a MessengerFragment typed by NavigationEvent, creating it once
 * the activity component is ready.
 */
package com.yandex.messaging.ui.blocked

import android.app.Activity
import blockedusers.NavigationEvent
import com.yandex.bricks.Brick
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import kotlinx.coroutines.Deferred

internal class BlockedUsersFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<NavigationEvent>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        // Unlike the auth fragment, no fragment component is supplied; await rethrows if the
        // activity component failed.
        return activityComponentAsync.await()
            .blockedUsersDependencies()
            .build()
            .brick
    }
}
