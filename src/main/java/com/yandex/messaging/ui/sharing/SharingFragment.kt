/*
 * Builds the sharing screen's brick: it waits for the deferred activity component, fills a sharing
 * brick builder with this fragment, its arguments and permission manager, checks those inputs,
 * then builds a sharing component and returns the brick it provides.
 */
package com.yandex.messaging.ui.sharing

import android.app.Activity
import androidx.fragment.app.Fragment
import com.yandex.bricks.Brick
import args.SharingArguments
import dagger.internal.Preconditions
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import di.SharingBrickBuilder
import di.SharingBrickComponent
import kotlinx.coroutines.Deferred

class SharingFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<SharingArguments>(activity, activityComponentAsync) {
    override suspend fun createBrick(): Brick {
        val component = activityComponentAsync.await()
        // The cast expects the activity component to hand back a SharingBrickBuilder; any other
        // type throws ClassCastException here.
        val builder = component.sharingBrickBuilder() as SharingBrickBuilder
        builder.fragment = this
        builder.arguments = args()
        builder.permissionManager = permissionManager
        // Every builder input must be set before the component is created
        Preconditions.checkBuilderRequirement(builder.fragment, Fragment::class.java)
        Preconditions.checkBuilderRequirement(builder.arguments, SharingArguments::class.java)
        Preconditions.checkBuilderRequirement(builder.permissionManager, PermissionManager::class.java)
        // The fragment set on the builder is checked but not passed in; the component gets only
        // the parent components, arguments and permission manager.
        return SharingBrickComponent(
            builder.applicationComponent,
            builder.userComponent,
            builder.activityComponent,
            builder.arguments,
            builder.permissionManager
        ).brickProvider.get()
    }
}
