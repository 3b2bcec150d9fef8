/*
 * Builds the brick for the group participants screen once the activity component is available.
 * createBrick suspends until that component resolves, then fills the screen builder with this
 * fragment, its arguments and the permission manager, and checks each of them. Finally it
 * constructs the screen component and takes the brick from its provider.
 */
package com.yandex.messaging.ui.chatinfo.participants.group

import android.app.Activity
import androidx.fragment.app.Fragment
import dagger.internal.Preconditions
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import components.GroupParticipantsComponentBuilder
import components.GroupParticipantsComponentImpl
import kotlinx.coroutines.Deferred
import screenargs.ParticipantsArguments
import java.util.Objects

internal class GroupParticipantsFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<ParticipantsArguments>(activity, activityComponentAsync) {
    override suspend fun createBrick(): GroupParticipantsBrick {
        // Fills the screen component's builder and takes the brick from the built component.
        val builder = activityComponentAsync.await().groupParticipantsBuilder() as GroupParticipantsComponentBuilder
        builder.fragment = this
        builder.arguments = screenArguments
        val manager = permissionManager
        // Throws NullPointerException at once when no permission manager is available, before it
        // reaches the builder.
        Objects.requireNonNull(manager)
        builder.permissionManager = manager
        // Dagger's check throws IllegalStateException naming the class if any of these three
        // fields is still null.
        Preconditions.checkBuilderRequirement(builder.fragment, Fragment::class.java)
        Preconditions.checkBuilderRequirement(builder.arguments, ParticipantsArguments::class.java)
        Preconditions.checkBuilderRequirement(builder.permissionManager, PermissionManager::class.java)
        // The messenger, profile and activity components are read from the builder as the activity
        // component supplied it; they are neither set nor checked here.
        return GroupParticipantsComponentImpl(
            builder.messengerComponent,
            builder.profileComponent,
            builder.activityComponent,
            builder.arguments,
            builder.permissionManager
        ).groupParticipantsBrickProvider.get()
    }
}
