package rh0

import chatactions.ChatActions
import chatadmins.ChatAdminsObservable
import chatinfo.ChatInfoUseCase
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.domain.GetChatAdminsUseCase
import com.yandex.messaging.domain.contacts.ContactListUseCase
import com.yandex.messaging.internal.GetSuggestUseCase
import com.yandex.messaging.internal.avatar.AvatarCreator
import com.yandex.messaging.internal.avatar.GroupAvatarProvider
import com.yandex.messaging.internal.team.gaps.CalcCurrentUserWorkflowUseCase
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.selectusers.RequestUserForActionBehaviour
import com.yandex.messaging.ui.selectusers.RequestUserForActionBrick
import com.yandex.messaging.ui.selectusers.RequestUserForActionToolbarUi
import com.yandex.messaging.ui.selectusers.RequestUserForActionUi
import com.yandex.messaging.ui.selectusers.RequestUserForActionViewController
import com.yandex.messaging.ui.selectusers.behaviour.AddAdminBehaviour
import com.yandex.messaging.ui.selectusers.behaviour.AddToChatBehaviour
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.userlist.UserListAdapter
import businesssearch.BusinessSearchUseCase
import dagger.Lazy
import di.ActivityComponentImpl
import display.DisplayUserObservable
import com.yandex.messaging.internal.GetUserInfoUseCase
import experiments.ExperimentConfig
import javax.inject.Provider
import messenger.SdkComponent
import mj0.MessengerFragmentDependencies
import onlinestatus.OnlineStatusUseCase
import textformat.LastSeenDateFormatter
import userlistview.UserListViewComponent
import userpicker.RequestUserForActionArguments

/** The user picker's component: its screen for the arguments' chat, picking users for the arguments' behaviour. */
class DaggerRequestUserForActionComponent(
    sdkComponent: SdkComponent,
    profileComponent: Profile,
    activityComponent: ActivityComponentImpl,
    dependencies: MessengerFragmentDependencies,
    permissionManager: PermissionManager,
) {
    val brickProvider: Provider<RequestUserForActionBrick>

    init {
        val activity = activityComponent.activity
        val router = activityComponent.router
        val arguments = dependencies as RequestUserForActionArguments
        val chatRequest = ExistingChatRequest(arguments.chatId)
        val chatInfoUseCase = ChatInfoUseCase(profileComponent)
        val experimentConfig = object : ExperimentConfig {}
        val toolbarUi = RequestUserForActionToolbarUi(activity, MessengerToolbarConfig()) { BaseBackButtonBrick(activity, router) }
        val ui = RequestUserForActionUi(activity, toolbarUi)
        lateinit var viewController: RequestUserForActionViewController
        val view = Lazy { viewController }
        val chatActions = ChatActions(chatRequest, uf0.ChatActions(profileComponent))
        val behaviour = when (arguments.behaviour) {
            RequestUserForActionBehaviour.ADD_ADMIN ->
                AddAdminBehaviour(router, chatActions, chatRequest, ChatAdminsObservable(GetChatAdminsUseCase(chatInfoUseCase)), view)
            RequestUserForActionBehaviour.ADD_TO_CHAT -> AddToChatBehaviour(router, chatActions, chatRequest, chatInfoUseCase, view)
        }
        val cacheStorage = profileComponent.cacheStorage()
        val userList = UserListViewComponent.UserListComponentBuilder { configuration, delegate ->
            UserListAdapter(
                activity, DisplayUserObservable(GetUserInfoUseCase(cacheStorage)), delegate, OnlineStatusUseCase(), LastSeenDateFormatter(),
                configuration, GroupAvatarProvider(AvatarCreator(), activity), CalcCurrentUserWorkflowUseCase(), profileComponent.dispatchers(), experimentConfig,
            )
        }
        viewController = RequestUserForActionViewController(
            activity, ui, toolbarUi, ContactListUseCase(), GetSuggestUseCase(profileComponent.userComponentHolder, profileComponent.dispatchers()),
            BusinessSearchUseCase(), userList, behaviour, experimentConfig, permissionManager,
        )
        val brick = RequestUserForActionBrick(ui, view, behaviour)
        brickProvider = Provider { brick }
    }
}
