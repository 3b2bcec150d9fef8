/*
 * Hosts the auth fullscreen brick in a MessengerFragment: createBrick combines the activity
 * component with this fragment's component and returns the built component's brick.
 */
package com.yandex.messaging.ui.auth.fullscreen

import android.app.Activity
import authfullscreen.AuthFullscreenDependencies
import com.yandex.bricks.Brick
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import kotlinx.coroutines.Deferred

internal class AuthFullscreenFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<AuthFullscreenDependencies>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        // await suspends until the activity component exists and rethrows any failure, so building
        // never starts without it.
        return activityComponentAsync.await()
            .authFullscreenComponentBuilder()
            .component(fragmentComponent())
            .build()
            .brick()
    }
}
