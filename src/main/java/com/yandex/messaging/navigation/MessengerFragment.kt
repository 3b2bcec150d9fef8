package com.yandex.messaging.navigation

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.bricks.Brick
import com.yandex.messaging.activity.ActivityComponent
import kotlinx.coroutines.Deferred

/** A messenger screen taking [Args]: it builds its brick once the activity's component is ready. */
abstract class MessengerFragment<Args>(
    protected val activity: Activity,
    protected val activityComponentAsync: Deferred<out ActivityComponent>
) {
    /** The screen's arguments, as its navigation gave them. */
    var arguments: Bundle? = null

    abstract suspend fun createBrick(): Brick

    /** The screen's arguments of type [Args], as its navigation put them. */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    protected fun args(): Args = arguments?.getParcelable<Parcelable>(KEY_ARGS) as Args

    protected fun permissionManager(): PermissionManager = PermissionManager(activity)

    companion object {
        const val KEY_ARGS = "Messaging.Arguments"
    }
}
