/*
 * Builds the chat info screen anew on each get of its provider, wiring a toolbar with a back
 * button, the fragment UI, a header brick, a report brick and a participants count brick into one
 * view controller, which a ChatInfoFragmentBrick then hosts. The chat ID from the arguments is the
 * single input that ties the parts to one chat: it makes the chat requests, picks the channel flag
 * and names the chat whose media browser opens. Per get, one ChatInfoUseCase backs all of the use
 * cases, so they all read through the same instance.
 */
package di

import android.os.Handler
import android.os.Looper
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.domain.GetCanReportChatUseCase
import com.yandex.messaging.domain.MetadataInteractor
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.navigation.ReturnIntentProvider
import com.yandex.messaging.ui.chatinfo.ChatInfoReportBrick
import coroutines.DispatcherProvider
import experiments.ExperimentConfig
import com.yandex.messaging.internal.actions.ChatActions
import chatinfoscreen.ChatInfoArguments
import chatinfoscreen.ChatInfoDelegates
import com.yandex.messaging.internal.backendconfig.ChatBackendConfigUseCase
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.ui.chatinfo.ParticipantsCountBrick
import chatinfoscreen.ChatInfoViewController
import chatinfoui.ChatInfoHeaderUi
import chatobservers.ParticipantsCountObservable
import chatstate.GetPersistentChatUseCase
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.chat.GetOnlineStatusUseCase
import com.yandex.messaging.formatting.DefaultSpanCreator
import com.yandex.messaging.internal.GetChatDescriptionUseCase
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.chatinfo.ChatInfoFragmentBrick
import com.yandex.messaging.ui.chatinfo.ChatInfoFragmentUi
import com.yandex.messaging.ui.chatinfo.ChatInfoHeaderBrick
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import displaychat.AvatarLoader
import javax.inject.Provider
import logging.ViewShownLogger
import meeting.HasMeetingInChatUseCase
import messenger.SdkComponent
import participants.GetParticipantsCountUseCase
import textformat.LastSeenDateFormatter
import textformat.SpanFormatter
import textformat.TextFormatterFactory
import urihandler.MessengerUriHandler

/** The chat info screen's component: a new brick, with its own views, on each get. */
class ChatInfoComponent(
    messengerComponent: SdkComponent,
    profileComponent: Profile,
    activityComponentImpl: ActivityComponentImpl,
    arguments: ChatInfoArguments,
) {
    /**
     * The lambda runs again on every get(), so each call returns a new brick with its own UI,
     * controllers and use cases; nothing is kept between calls.
     */
    val brickProvider = Provider {
        val activity = activityComponentImpl.activity
        val router = activityComponentImpl.router
        // Shared by the avatar loader, every use case built from it below, the participants count
        // brick and the view controller, which also takes the value that invoking it with the chat
        // request gives.
        val chatInfoUseCase = ChatInfoUseCase(profileComponent)
        // The trailing lambda makes the back button brick from the same activity and router that
        // the rest of the screen uses.
        val toolbarUi = ToolbarWithTitleUi(activity, MessengerToolbarConfig()) { BaseBackButtonBrick(activity, router) }
        // This one UI instance goes both to the view controller and to the fragment brick, so both
        // drive the same views.
        val ui = ChatInfoFragmentUi(activity, toolbarUi)
        // The header gets its own ExistingChatRequest and its own ParticipantsCountObservable,
        // separate instances from the ones that the report and participants count bricks get
        // below.
        val header = ChatInfoHeaderBrick(
            ChatInfoHeaderUi(activity), activity, ExistingChatRequest(arguments.chatId), AvatarLoader(activity, chatInfoUseCase),
            ParticipantsCountObservable(), GetChatDescriptionUseCase(chatInfoUseCase), GetParticipantsCountUseCase(chatInfoUseCase),
            GetOnlineStatusUseCase(), GetPersistentChatUseCase(chatInfoUseCase), LastSeenDateFormatter(), SpanFormatter(),
            DefaultSpanCreator(MessengerUriHandler(router)), HasMeetingInChatUseCase(), TextFormatterFactory(),
        )
        // One request for the chat, shared by the report brick, the participants count brick, the
        // delegates and the view controller.
        val chatRequest = ExistingChatRequest(arguments.chatId)
        val chatActions = ChatActions(profileComponent)
        // The metadata interactor's dispatcher wraps a Handler on the main looper; the experiment
        // config is an empty object, so only the interface's own defaults apply.
        val report = ChatInfoReportBrick(
            activity, chatRequest, chatActions, MetadataInteractor(ChatScopeBridge(chatInfoUseCase), DispatcherProvider(Handler(Looper.getMainLooper())), object : ExperimentConfig {}),
            MessengerUriHandler(router), ReturnIntentProvider(activity, activityComponentImpl.navigator), GetCanReportChatUseCase(chatInfoUseCase),
        )
        val participantsCount = ParticipantsCountBrick(
            activity, chatRequest, chatInfoUseCase, GetParticipantsCountUseCase(chatInfoUseCase), ChatBackendConfigUseCase(),
            ParticipantsCountObservable(),
        )
        // ChatNamespaces.isChannel on the arguments' chat ID gives the delegates a flag for
        // whether the chat is a channel.
        val delegates = ChatInfoDelegates(activity, router, chatActions, profileComponent.actions(), chatRequest, ChatNamespaces.isChannel(arguments.chatId))
        // The trailing lambda is the media action: it asks the router to open the media browser
        // for the arguments' chat.
        val viewController = ChatInfoViewController(activity, ui, header, report, participantsCount, delegates, chatInfoUseCase(chatRequest)) {
            router.openMediaBrowser(arguments.chatId)
        }
        // As the lambda's last expression, this brick is what each get() returns; its view shown
        // logger reports through the messenger component's analytics.
        ChatInfoFragmentBrick(ui, arguments, viewController, ViewShownLogger(messengerComponent.analytics()), router)
    }
}
