/*
 * Builds the brick for the request-user screen: createBrick suspends until the activity component
 * is ready, fills that component's builder with this fragment, its dependencies and the permission
 * manager, checks them, then constructs the Dagger component and returns its brick. It must run
 * inside a coroutine because it awaits the deferred component.
 */
package com.yandex.messaging.ui.selectusers

import android.app.Activity
import androidx.fragment.app.Fragment
import dagger.internal.Preconditions
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import java.util.Objects
import kotlinx.coroutines.Deferred
import com.yandex.messaging.navigation.MessengerFragmentDependencies

internal class RequestUserForActionFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<MessengerFragmentDependencies>(
    activity,
    activityComponentAsync
) {
    override suspend fun createBrick(): RequestUserForActionBrick {
        val activityComponent = activityComponentAsync.await()

        // Fill the screen component builder and check that every required part is set.
        val builder = activityComponent.requestUserForActionComponent() as RequestUserForActionComponentBuilder
        builder.fragment = this
        builder.dependencies = dependencies
        val manager = permissionManager
        // A null permissionManager fails here with a NullPointerException before it reaches the
        // builder.
        Objects.requireNonNull(manager)
        builder.permissionManager = manager
        // Each check throws if its value is still null, naming the missing type in the message.
        Preconditions.checkBuilderRequirement(builder.fragment, Fragment::class.java)
        Preconditions.checkBuilderRequirement(builder.dependencies, MessengerFragmentDependencies::class.java)
        Preconditions.checkBuilderRequirement(builder.permissionManager, PermissionManager::class.java)

        // sdkComponent, profileComponent and activityComponent come from the builder unchecked
        // here; the brick is obtained from the component's provider.
        return DaggerRequestUserForActionComponent(
            builder.sdkComponent,
            builder.profileComponent,
            builder.activityComponent,
            builder.dependencies,
            builder.permissionManager
        ).brickProvider.get()
    }
}
