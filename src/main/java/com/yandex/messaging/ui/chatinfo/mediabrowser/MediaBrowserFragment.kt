/*
 * Builds the media browser's Dagger component once the activity component is ready, and returns
 * the brick that the component provides. The suspend function awaits the activity component, then
 * fills the builder's arguments, info source and permission manager. It checks those three inputs
 * and then constructs the component directly from the builder's fields.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser

import android.app.Activity
import dagger.internal.Preconditions
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.bricks.Brick
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import injection.DaggerMediaBrowserComponent
import injection.MediaBrowserComponentBuilder
import kotlinx.coroutines.Deferred
import mediabrowser.MediaBrowserDependencies
import mediabrowser.MediaBrowserModule
import sources.MediaBrowserInfoSource
import java.util.Objects

internal class MediaBrowserFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<MediaBrowserDependencies>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        val component = activityComponentAsync.await()
        val module = MediaBrowserModule(component)
        // The cast throws ClassCastException if the activity component hands back a builder of
        // another type.
        val builder = component.mediaBrowserComponentBuilder() as MediaBrowserComponentBuilder
        builder.arguments = args()
        // The same module object serves as the component's MediaBrowserInfoSource.
        builder.infoSource = module
        // Fails here with NullPointerException when no permission manager exists, before any
        // builder check runs.
        builder.permissionManager = Objects.requireNonNull(permissionManager())
        // Every builder input has to be set before the component is created.
        Preconditions.checkBuilderRequirement(builder.arguments, MediaBrowserDependencies::class.java)
        Preconditions.checkBuilderRequirement(builder.infoSource, MediaBrowserInfoSource::class.java)
        Preconditions.checkBuilderRequirement(builder.permissionManager, PermissionManager::class.java)
        // appComponent, profileComponent and activityComponent are not set in this method and are
        // read as the builder already holds them.
        return DaggerMediaBrowserComponent(
            builder.appComponent,
            builder.profileComponent,
            builder.activityComponent,
            builder.arguments,
            builder.infoSource,
            builder.permissionManager
        ).brickProvider.get()
    }
}
