/*
 * Builds the debug panel screen's brick once the activity component is ready, taking it from a
 * DebugPanelComponent made with the activity scope.
 */
package com.yandex.messaging.ui.debug

import android.app.Activity
import arguments.DebugPanelArguments
import com.yandex.bricks.Brick
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import di.ActivityDaggerComponent
import di.DebugPanelComponent
import kotlinx.coroutines.Deferred

internal class DebugPanelFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<DebugPanelArguments>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        // This suspends until the deferred activity component completes. The cast throws
        // ClassCastException if its dagger component is not an ActivityDaggerComponent.
        val daggerComponent = activityComponentAsync.await().daggerComponent() as ActivityDaggerComponent
        return DebugPanelComponent(daggerComponent.activityScope).brickProvider.get()
    }
}
