package com.yandex.messaging.ui.selectusers

import androidx.fragment.app.Fragment
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.profile.Profile
import di.ActivityComponentImpl
import messenger.SdkComponent
import com.yandex.messaging.navigation.MessengerFragmentDependencies

/** What the user picker's component is built from: the activity's components, and the screen's fragment, arguments and permissions. */
class RequestUserForActionComponentBuilder(val activityComponent: ActivityComponentImpl) {
    val sdkComponent: SdkComponent get() = activityComponent.rootComponent
    val profileComponent: Profile get() = activityComponent.profileComponent
    lateinit var fragment: Fragment
    lateinit var dependencies: MessengerFragmentDependencies
    lateinit var permissionManager: PermissionManager
}
