/*
 * Builds the reorder-pins brick once the activity component is available: it takes the activity's
 * reorder-pins builder, gives it this fragment and a fresh screen component, checks both, then
 * creates the brick component and takes the brick from its provider.
 */
package com.yandex.messaging.ui.pin

import android.app.Activity
import androidx.fragment.app.Fragment
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import dagger.internal.Preconditions
import kotlinx.coroutines.Deferred
import messengerdi.DaggerReorderPinsBrickComponent
import messengerdi.ReorderPinsBrickBuilder
import reorderpins.ReorderPinsComponent

class ReorderPinsFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<ReorderPinsComponent>(activity, activityComponentAsync) {

    override suspend fun createBrick(): ReorderPinsBrick {
        // Fill the component builder and check that both required parts are set before building
        val builder = activityComponentAsync.await().reorderPinsBuilder() as ReorderPinsBrickBuilder
        builder.fragment = this
        builder.reorderPinsComponent = component() as ReorderPinsComponent
        // Dagger's checkBuilderRequirement throws IllegalStateException naming the class when the
        // value is null.
        Preconditions.checkBuilderRequirement(builder.fragment, Fragment::class.java)
        Preconditions.checkBuilderRequirement(builder.reorderPinsComponent, ReorderPinsComponent::class.java)
        return DaggerReorderPinsBrickComponent(
            builder.rootComponent,
            builder.userComponent,
            builder.activityComponent
        ).reorderPinsBrickProvider.get()
    }

    /** The screen takes no arguments: its own component is an empty one. */
    private fun component(): Any = ReorderPinsComponent()
}
