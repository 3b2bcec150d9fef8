/*
 * Creates the global search screen's brick once the activity's dependency component is ready.
 * createBrick suspends on the deferred activity component and fills its brick component builder
 * with this fragment and the fragment's args. It checks that both are set, then builds the
 * component from the builder's root, parent and activity components and takes the brick from its
 * provider.
 */
package com.yandex.messaging.ui.globalsearch

import android.app.Activity
import androidx.fragment.app.Fragment
import dagger.internal.Preconditions
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import globalsearchdi.FragmentComponent
import kotlinx.coroutines.Deferred
import messagingdi.GlobalSearchBrickComponent
import messagingdi.GlobalSearchBrickComponentBuilder

internal class GlobalSearchFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<FragmentComponent>(activity, activityComponentAsync) {

    override suspend fun createBrick(): GlobalSearchBrick {
        // Suspends until the deferred component completes; the cast throws ClassCastException if
        // the builder is of another type.
        val builder = activityComponentAsync.await().brickComponentBuilder() as GlobalSearchBrickComponentBuilder
        builder.fragment = this
        builder.fragmentComponent = args()
        // Both builder inputs are required before the component can be created
        Preconditions.checkBuilderRequirement(builder.fragment, Fragment::class.java)
        Preconditions.checkBuilderRequirement(builder.fragmentComponent, FragmentComponent::class.java)
        return GlobalSearchBrickComponent(builder.rootComponent, builder.parentComponent, builder.activityComponent)
            .brickProvider.get()
    }
}
