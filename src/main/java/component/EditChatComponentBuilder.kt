package component

import androidx.fragment.app.Fragment
import chatargs.EditChatArguments
import com.yandex.alicekit.core.permissions.PermissionManager
import di.ActivityComponentImpl

/** What the edit chat screen's component is built from: the activity's component, the fragment, its arguments and its permission manager. */
class EditChatComponentBuilder(val activityComponent: ActivityComponentImpl) {
    lateinit var fragment: Fragment
    lateinit var arguments: EditChatArguments
    lateinit var permissionManager: PermissionManager
    val sdkComponent get() = activityComponent.rootComponent
    val profileComponent get() = activityComponent.profileComponent
}
