/*
 * Builds the starred-list brick for this fragment once the activity component is available. It
 * suspends on the deferred component, then fills the component builder with this fragment and its
 * arguments. It checks that both are set, constructs the component and takes the brick from its
 * provider.
 */
package com.yandex.messaging.ui.starred

import android.app.Activity
import androidx.fragment.app.Fragment
import dagger.internal.Preconditions
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import components.StarredListComponent
import components.StarredListComponentBuilder
import kotlinx.coroutines.Deferred
import starredlist.StarredListDeps

class StarredListFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<StarredListDeps>(activity, activityComponentAsync) {

    override suspend fun createBrick(): StarredListBrick {
        val activityComponent = activityComponentAsync.await()
        val builder = activityComponent.starredListBuilder() as StarredListComponentBuilder
        builder.fragment = this
        builder.deps = args()
        // Both requirements are checked before the component is built, so a missing fragment or
        // missing deps fails here.
        Preconditions.checkBuilderRequirement(builder.fragment, Fragment::class.java)
        Preconditions.checkBuilderRequirement(builder.deps, StarredListDeps::class.java)
        return StarredListComponent(builder.messengerComponent, builder.profileComponent, builder.activityComponent, builder.deps).brickProvider.get() as StarredListBrick
    }
}
