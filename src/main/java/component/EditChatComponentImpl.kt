/*
 * Builds the edit chat screen's brick tree by hand. Each get of the provider makes new settings
 * and content bricks, a toolbar with a back button, and the top brick that joins them with the
 * router and the screen's arguments. The use cases reach the chat through the profile's chat info
 * and its user component holder. The signed-in user's authorized API calls are read once per get
 * and handed to the call factory that sends the edits.
 */
package component

import android.os.Handler
import android.os.Looper
import chat.ChatReference
import chatargs.EditChatArguments
import chatinfo.ChatInfoUseCase
import clipboard.ClipboardController
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.images.ImageManager
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.attachments.AttachmentsController
import com.yandex.messaging.internal.GetChatDescriptionUseCase
import com.yandex.messaging.internal.authorized.EditChatCallFactory
import com.yandex.messaging.internal.backendconfig.ChatBackendConfigUseCase
import com.yandex.messaging.internal.chat.domain.GetChatLinkUseCase
import com.yandex.messaging.internal.chat.info.settings.domain.GetChatSettingsUseCase
import com.yandex.messaging.internal.chat.info.settings.domain.UpdateChatSettingsUseCase
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.CompressedImageUploader
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.chatinfo.editchat.ChatSettingsBrick
import com.yandex.messaging.ui.chatinfo.editchat.EditChatBrick
import com.yandex.messaging.ui.chatinfo.editchat.EditChatContentBrick
import com.yandex.messaging.ui.chatinfo.editchat.EditChatToolbarUi
import com.yandex.messaging.ui.chatinfo.editchat.EditChatUi
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import coroutines.ContextProvider
import coroutines.DispatcherProvider
import dagger.Lazy
import di.ActivityComponentImpl
import displaychat.AvatarLoader
import experiments.ExperimentConfig
import javax.inject.Provider
import com.yandex.messaging.internal.avatar.AvatarLoadingUtils
import meetings.Meetings
import messenger.SdkComponent
import com.yandex.messaging.internal.backendconfig.GetChatLinkHiddenUseCase
import threads.ThreadsFeatureConfig
import com.yandex.messaging.ui.chatinfo.editchat.GetChatRightsUseCase

/** The edit chat screen's component: a new brick, with its own views, on each get. */
internal class EditChatComponentImpl(
    sdkComponent: SdkComponent,
    profileComponent: Profile,
    activityComponent: ActivityComponentImpl,
    arguments: EditChatArguments,
    permissionManager: PermissionManager,
) {
    /**
     * Nothing is cached. Two gets give two separate bricks, and the activity and router are read
     * afresh on each get.
     */
    val editChatBrickProvider = Provider {
        val activity = activityComponent.activity
        val router = activityComponent.router
        val chatRequest = ExistingChatRequest(arguments.chatId)
        val chatInfoUseCase = ChatInfoUseCase(profileComponent)
        // An experiment config that uses only the interface's defaults. It is shared by the
        // settings brick, the content brick and the threads config, so all three see the same
        // flags.
        val experimentConfig = object : ExperimentConfig {}
        // The dispatchers are backed by a handler on the main looper.
        val dispatchers = DispatcherProvider(Handler(Looper.getMainLooper()))
        val threads = ThreadsFeatureConfig(experimentConfig)
        // The screen opens from a chat's info, so a user is signed in: the changes are sent as that user.
        var apiCalls: AuthorizedApiCalls? = null
        // Subscribes only to read the current user component's API calls, then closes the
        // subscription at once. This relies on the holder calling back during subscribe; otherwise
        // apiCalls stays null and the checkNotNull below throws.
        profileComponent.userComponentHolder.subscribe { apiCalls = it.authorizedApiCalls() }.close()
        val settings = ChatSettingsBrick(
            activity, chatRequest, GetChatSettingsUseCase(dispatchers, profileComponent.userComponentHolder),
            UpdateChatSettingsUseCase(ContextProvider(), dispatchers, profileComponent.userComponentHolder), threads,
            Meetings.MeetingsInteractor(), experimentConfig,
        )
        // The content brick takes the settings brick inside it. Its call factory needs the API
        // calls captured above, and checkNotNull throws IllegalStateException if none arrived.
        val content = EditChatContentBrick(
            activity, chatRequest, AvatarLoader(activity, chatInfoUseCase), GetChatDescriptionUseCase(chatInfoUseCase), chatInfoUseCase,
            GetChatLinkHiddenUseCase(ChatBackendConfigUseCase()), GetChatLinkUseCase(chatInfoUseCase), GetChatRightsUseCase(chatInfoUseCase),
            AvatarLoadingUtils(ImageManager(activity)),
            EditChatCallFactory(ChatReference(arguments.chatId, 0), checkNotNull(apiCalls), CompressedImageUploader(activity)),
            ClipboardController(activity), settings, experimentConfig, AttachmentsController(activity), threads,
        )
        // The back button brick is made only when the toolbar first asks the Lazy for it.
        val toolbar = EditChatToolbarUi(activity, MessengerToolbarConfig(), Lazy { BaseBackButtonBrick(activity, router) })
        // The provider returns this top brick.
        EditChatBrick(EditChatUi(activity, toolbar), router, content, arguments)
    }
}
