/*
 * Wires the media browser by hand. The builder gathers the activity's root and profile components,
 * the screen's arguments, its info source and a permission manager. The component's provider
 * builds a fresh brick tree on each get. Each build makes one view model that all three tab bricks
 * share, one navigator for the chat, and one image manager that the photo and link adapters share.
 * The resulting MediaBrowserBrick maps each tab to its brick.
 */
package injection

import clipboard.ClipboardController
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.bricks.Brick
import com.yandex.images.ImageManager
import com.yandex.messaging.Analytics
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.chatinfo.mediabrowser.FilesMenuDialog
import com.yandex.messaging.ui.chatinfo.mediabrowser.files.FilesBrowserAdapter
import com.yandex.messaging.ui.chatinfo.mediabrowser.files.FilesBrowserBrick
import com.yandex.messaging.ui.chatinfo.mediabrowser.links.LinksBrowserAdapter
import com.yandex.messaging.ui.chatinfo.mediabrowser.links.LinksBrowserBrick
import com.yandex.messaging.ui.chatinfo.mediabrowser.photos.PhotosBrowserAdapter
import com.yandex.messaging.ui.chatinfo.mediabrowser.photos.PhotosBrowserBrick
import com.yandex.messaging.ui.chatinfo.mediabrowser.ui.MediaBrowserBrick
import com.yandex.messaging.ui.chatinfo.mediabrowser.ui.MediaBrowserTab
import di.ActivityComponentImpl
import formatting.DateFormatter
import javax.inject.Provider
import mediabrowser.MediaBrowserDependencies
import mediabrowserviewmodel.MediaBrowserTabViewModel
import messenger.SdkComponent
import com.yandex.messaging.ui.chatinfo.mediabrowser.Navigator
import sources.MediaBrowserInfoSource

/** Gathers what the media browser's component takes. */
class MediaBrowserComponentBuilder(val activityComponent: ActivityComponentImpl) {
    /**
     * Computed on each access, so it always reads the activity component's current root component.
     */
    val appComponent: SdkComponent get() = activityComponent.rootComponent
    val profileComponent: Profile get() = activityComponent.profileComponent
    /**
     * These three fields are lateinit and must be assigned before they are read; reading one first
     * throws UninitializedPropertyAccessException.
     */
    lateinit var arguments: MediaBrowserDependencies
    lateinit var infoSource: MediaBrowserInfoSource
    lateinit var permissionManager: PermissionManager
}

/**
 * The media browser's component: its screen's tabs show the chat's images, files and the messages
 * with links; a tap on an image opens it in the image viewer, on a file or link in the app that views it.
 */
class DaggerMediaBrowserComponent(
    appComponent: SdkComponent,
    profileComponent: Profile,
    activityComponent: ActivityComponentImpl,
    arguments: MediaBrowserDependencies,
    infoSource: MediaBrowserInfoSource,
    permissionManager: PermissionManager,
) {
    val brickProvider = Provider<Brick> {
        val activity = activityComponent.activity
        val viewModel = MediaBrowserTabViewModel()
        // The navigator is built for this chat's id and serves both the files and the links
        // adapters.
        val navigator = Navigator(activityComponent.router, ExistingChatRequest(arguments.chatId))
        val imageManager = ImageManager(activity)
        // A photo tap ignores the callback's second argument and opens the image viewer through
        // the activity's router with the given args.
        val photos = PhotosBrowserAdapter(DateFormatter(), arguments, imageManager, { args, _ -> activityComponent.router.openImageViewer(args) }, Analytics())
        val files = FilesBrowserAdapter(DateFormatter(), activity, profileComponent, FilesMenuDialog(activity), navigator)
        // The files and links adapters each get their own FilesMenuDialog.
        val links = LinksBrowserAdapter(DateFormatter(), imageManager, ClipboardController(activity), FilesMenuDialog(activity), navigator)
        MediaBrowserBrick(
            activity, viewModel, mapOf(
                MediaBrowserTab.Photos to PhotosBrowserBrick(activity, profileComponent, arguments, viewModel, photos),
                MediaBrowserTab.Files to FilesBrowserBrick(activity, profileComponent, arguments.chatId, viewModel, files),
                MediaBrowserTab.Links to LinksBrowserBrick(activity, profileComponent, arguments.chatId, viewModel, links),
            )
        )
    }
}
