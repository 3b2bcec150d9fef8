package injection

import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.bricks.Brick
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.chatinfo.mediabrowser.links.LinksBrowserBrick
import di.ActivityComponentImpl
import javax.inject.Provider
import mediabrowser.MediaBrowserDependencies
import messenger.SdkComponent
import sources.MediaBrowserInfoSource

/** Gathers what the media browser's component takes. */
class MediaBrowserComponentBuilder(val activityComponent: ActivityComponentImpl) {
    val appComponent: SdkComponent get() = activityComponent.rootComponent
    val profileComponent: Profile get() = activityComponent.profileComponent
    lateinit var arguments: MediaBrowserDependencies
    lateinit var infoSource: MediaBrowserInfoSource
    lateinit var permissionManager: PermissionManager
}

/** The media browser's component: its screen shows the links of the chat's messages. */
class DaggerMediaBrowserComponent(
    appComponent: SdkComponent,
    profileComponent: Profile,
    activityComponent: ActivityComponentImpl,
    arguments: MediaBrowserDependencies,
    infoSource: MediaBrowserInfoSource,
    permissionManager: PermissionManager,
) {
    val brickProvider = Provider<Brick> {
        LinksBrowserBrick(activityComponent.activity, profileComponent, arguments.chatId, activityComponent.router)
    }
}
