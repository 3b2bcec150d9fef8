package com.yandex.messaging.navigation

import android.app.Activity
import com.yandex.bricks.Brick
import com.yandex.messaging.activity.ActivityComponent
import kotlinx.coroutines.Deferred

/** A messenger screen taking [Args]: it builds its brick once the activity's component is ready. */
abstract class MessengerFragment<Args>(
    protected val activity: Activity,
    protected val activityComponentAsync: Deferred<out ActivityComponent>
) {
    abstract suspend fun createBrick(): Brick
}
