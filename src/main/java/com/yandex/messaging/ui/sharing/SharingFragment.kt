package com.yandex.messaging.ui.sharing

import android.app.Activity
import androidx.fragment.app.Fragment
import bricks.Brick
import bricks.SharingArguments
import dagger.internal.Preconditions
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import di.SharingBrickBuilder
import di.SharingBrickComponent
import i41.b0_2

class SharingFragment(
    activity: Activity,
    activityComponentAsync: b0_2<ActivityComponent>
) : MessengerFragment<SharingArguments>(activity, activityComponentAsync) {
    override suspend fun createBrick(): Brick {
        val component = activityComponentAsync.u()
        // The cast throws ClassCastException when the component returns a builder of any other
        // type.
        val builder = component.sharingBrickBuilder() as SharingBrickBuilder
        builder.fragment = this
        builder.arguments = fragmentArguments
        builder.permissionManager = requirePermissionManager()
        // Every builder input must be set before the component is created
        Preconditions.checkBuilderRequirement(builder.fragment, Fragment::class.java)
        Preconditions.checkBuilderRequirement(builder.arguments, SharingArguments::class.java)
        Preconditions.checkBuilderRequirement(builder.permissionManager, PermissionManager::class.java)
        // The fragment is checked above but not passed on; the component receives only the three
        // parent components, the arguments and the permission manager.
        return SharingBrickComponent(
            builder.applicationComponent,
            builder.userComponent,
            builder.activityComponent,
            builder.arguments,
            builder.permissionManager
        ).brickProvider.get()
    }
}
