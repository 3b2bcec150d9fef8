/*
 * Builds the settings screen's brick once the activity component is ready. It awaits the activity
 * component, fills the settings component builder with this fragment's permission manager and
 * arguments, then builds the settings component directly and takes the brick from its provider.
 */
package com.yandex.messaging.ui.settings

import android.app.Activity
import dagger.internal.Preconditions
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import injection.SettingsComponentBuilderImpl
import injection.SettingsComponentImpl
import java.util.Objects
import kotlinx.coroutines.Deferred
import profile.OpenProfileAction

class SettingsFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<OpenProfileAction>(
    activity,
    activityComponentAsync
) {

    override suspend fun createBrick(): SettingsBrick {
        // Fills the generated settings component builder and builds the component in place.
        val builder = activityComponentAsync.await().settingsComponentBuilder() as SettingsComponentBuilderImpl
        val manager = permissionManager
        // Throws a NullPointerException before the builder is touched if the fragment has no
        // permission manager, so the builder is never given null.
        Objects.requireNonNull(manager)
        builder.permissionManager = manager
        builder.arguments = args()
        // Repeats Dagger's required-input check on the builder field before the component is built
        // from it.
        Preconditions.checkBuilderRequirement(builder.permissionManager, PermissionManager::class.java)
        return SettingsComponentImpl(
            builder.sdkComponentImpl,
            builder.profileComponentImpl,
            builder.activityComponentImpl,
            builder.arguments,
            builder.permissionManager
        ).settingsBrickProvider.get() as SettingsBrick
    }
}
