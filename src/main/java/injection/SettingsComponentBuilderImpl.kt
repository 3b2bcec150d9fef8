package injection

import com.yandex.alicekit.core.permissions.PermissionManager
import di.ActivityComponentImpl
import profile.OpenProfileAction

/** What the settings screen's component is built from: the activity's component, the screen's arguments and its permission manager. */
class SettingsComponentBuilderImpl(val activityComponentImpl: ActivityComponentImpl) {
    val sdkComponentImpl get() = activityComponentImpl.rootComponent
    val profileComponentImpl get() = activityComponentImpl.profileComponent
    var arguments: OpenProfileAction? = null
    lateinit var permissionManager: PermissionManager
}
