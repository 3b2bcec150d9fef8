/*
 * Creates the edit-chat brick asynchronously. It waits for the activity component and fills the
 * component builder with this fragment, its chat arguments and the permission manager. After
 * checking that those three are set, it builds the component and takes the brick from its
 * provider.
 */
package com.yandex.messaging.ui.chatinfo.editchat

import android.app.Activity
import androidx.fragment.app.Fragment
import chatargs.EditChatArguments
import dagger.internal.Preconditions
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import component.EditChatComponentBuilder
import component.EditChatComponentImpl
import kotlinx.coroutines.Deferred

internal class EditChatFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<EditChatArguments>(activity, activityComponentAsync) {
    override suspend fun createBrick(): EditChatBrick {
        // Suspends until the deferred activity component is ready, so the brick cannot be created
        // earlier.
        val activityComponent = activityComponentAsync.await()
        // Fills the edit-chat component builder and takes the brick from the built component.
        val builder = activityComponent.editChatComponentBuilder() as EditChatComponentBuilder
        builder.fragment = this
        builder.arguments = chatArguments
        builder.permissionManager = permissionManager
        // Dagger's Preconditions.checkBuilderRequirement throws IllegalStateException when the
        // value is null.
        Preconditions.checkBuilderRequirement(builder.fragment, Fragment::class.java)
        Preconditions.checkBuilderRequirement(builder.arguments, EditChatArguments::class.java)
        Preconditions.checkBuilderRequirement(builder.permissionManager, PermissionManager::class.java)
        // The sdk, profile and activity components are passed on as the builder holds them and are
        // not checked here.
        return EditChatComponentImpl(
            builder.sdkComponent,
            builder.profileComponent,
            builder.activityComponent,
            builder.arguments,
            builder.permissionManager
        ).editChatBrickProvider.get()
    }
}
