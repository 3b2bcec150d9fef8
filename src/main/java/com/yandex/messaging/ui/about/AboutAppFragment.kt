/*
 * Builds the about screen's brick once the activity component is ready. It awaits the deferred
 * component, casts its builder to the concrete implementation, and creates a new component that
 * provides the brick.
 */
package com.yandex.messaging.ui.about

import aboutscreen.AboutAppArgs
import android.app.Activity
import com.yandex.bricks.Brick
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import injection.AboutAppComponentBuilderImpl
import injection.AboutAppComponentImpl
import kotlinx.coroutines.Deferred

class AboutAppFragment(
    activity: Activity,
    activityComponentAsync: Deferred<out ActivityComponent>
) : MessengerFragment<AboutAppArgs>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        // The cast throws ClassCastException if the builder is any other implementation.
        val component = activityComponentAsync.await().aboutAppComponentBuilder() as AboutAppComponentBuilderImpl
        return AboutAppComponentImpl(component.activityComponentImpl).aboutAppBrickProvider.get()
    }
}
