package messagingdi

import businessitems.ChatSelectionCallbacks
import chatcreation.ChatCreateConfig
import chatcreationinfo.ChatCreateInfoArguments
import chatcreationinfo.ChatCreateInfoConfiguration
import chatcreationinfo.ChatCreateInfoDelegate
import chatcreationinfo.ChatCreateInfoToolbarBrick
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.bricks.Brick
import com.yandex.messaging.attachments.AttachmentsController
import com.yandex.messaging.domain.contacts.ContactListUseCase
import com.yandex.messaging.internal.GetSuggestUseCase
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.avatar.AvatarCreator
import com.yandex.messaging.internal.avatar.GroupAvatarProvider
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.team.gaps.CalcCurrentUserWorkflowUseCase
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.selectusers.RequestUserForActionBrick
import com.yandex.messaging.ui.selectusers.RequestUserForActionToolbarUi
import com.yandex.messaging.ui.selectusers.RequestUserForActionUi
import com.yandex.messaging.ui.selectusers.RequestUserForActionViewController
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.userlist.UserListAdapter
import businesssearch.BusinessSearchUseCase
import dagger.Lazy
import di.ActivityComponentImpl
import display.DisplayUserObservable
import javax.inject.Provider
import messenger.SdkComponent
import onlinestatus.OnlineStatusUseCase
import selectusers.SelectUsersBehaviour
import textformat.LastSeenDateFormatter
import userlistview.UserListViewComponent.UserListComponentBuilder

/** The user lists of the user pickers: each row's user shown from the profile's cache, its avatar and its status. */
class ChatCreateListFactory(
    messagingComponent: SdkComponent,
    private val profileComponent: Profile,
    private val activityComponent: ActivityComponentImpl,
) : Provider<UserListComponentBuilder> {
    override fun get() = UserListComponentBuilder { configuration, delegate ->
        val activity = activityComponent.activity
        UserListAdapter(
            activity, DisplayUserObservable(GetUserInfoUseCase(profileComponent.cacheStorage())), delegate, OnlineStatusUseCase(),
            LastSeenDateFormatter(), configuration, GroupAvatarProvider(AvatarCreator(), activity), CalcCurrentUserWorkflowUseCase(),
            profileComponent.dispatchers(), activityComponent.experimentConfig(),
        )
    }
}

/**
 * The user picker (its toolbar with search over the users found by name) whose tapped users go to the behaviour that
 * [behaviour] makes for the picker's view controller.
 */
fun userPickerBrick(
    activityComponent: ActivityComponentImpl,
    permissionManager: PermissionManager,
    behaviour: (Lazy<RequestUserForActionViewController>) -> SelectUsersBehaviour,
): RequestUserForActionBrick {
    val activity = activityComponent.activity
    val profile = activityComponent.profileComponent
    val ui = userPickerUi(activityComponent)
    val toolbarUi = ui.toolbarUi
    lateinit var viewController: RequestUserForActionViewController
    val view = Lazy { viewController }
    val pickerBehaviour = behaviour(view)
    viewController = RequestUserForActionViewController(
        activity, ui, toolbarUi, ContactListUseCase(), GetSuggestUseCase(profile.userComponentHolder, profile.dispatchers()),
        BusinessSearchUseCase(), ChatCreateListFactory(activityComponent.rootComponent, profile, activityComponent).get(), pickerBehaviour,
        activityComponent.experimentConfig(), permissionManager,
    )
    return RequestUserForActionBrick(ui, view, pickerBehaviour)
}

/** The user picker's view: its toolbar, with back and the search field, over the list. */
fun userPickerUi(activityComponent: ActivityComponentImpl): RequestUserForActionUi {
    val activity = activityComponent.activity
    return RequestUserForActionUi(activity, RequestUserForActionToolbarUi(activity, MessengerToolbarConfig()) { BaseBackButtonBrick(activity, activityComponent.router) })
}

/** What the new chat screen's component is built from: the activity's components, and the screen's callbacks, permissions and offer. */
class ChatCreateComponentBuilderImpl(val activityComponent: ActivityComponentImpl) {
    val messagingComponent: SdkComponent get() = activityComponent.rootComponent
    val profileComponent: Profile get() = activityComponent.profileComponent
    lateinit var permissionManager: PermissionManager
    lateinit var config: ChatCreateConfig
    lateinit var chatSelectionCallbacks: ChatSelectionCallbacks
}

/** The new chat screen's component: its content, the user picker whose tapped user goes to the screen's callbacks. */
class ChatCreateComponentImpl(
    messagingComponent: SdkComponent,
    profileComponent: Profile,
    activityComponent: ActivityComponentImpl,
    callbacks: ChatSelectionCallbacks,
    permissionManager: PermissionManager,
    config: ChatCreateConfig,
) {
    val contentBrickProvider: Provider<Brick> = Provider {
        userPickerBrick(activityComponent, permissionManager) {
            object : SelectUsersBehaviour {
                override fun addAdmin(itemGuid: String) = callbacks.onItemClicked(BusinessItem.User(itemGuid))

                override fun getAdminGuids(): Set<String> = emptySet()

                override fun onCreate() = Unit

                override fun onDestroy() = Unit
            }
        }
    }
}

/** What the new group's or channel's form's component is built from. */
class ChatCreateInfoComponentBuilderImpl(val activityComponent: ActivityComponentImpl) {
    val messagingComponent: SdkComponent get() = activityComponent.rootComponent
    val profileComponent: Profile get() = activityComponent.profileComponent
    lateinit var arguments: ChatCreateInfoArguments
    lateinit var delegate: ChatCreateInfoDelegate
    lateinit var permissionManager: PermissionManager
    lateinit var configuration: ChatCreateInfoConfiguration
}

/** The form's component: its toolbar, and the picker of the avatar's image. */
class ChatCreateInfoComponentImpl(
    messagingComponent: SdkComponent,
    profileComponent: Profile,
    activityComponent: ActivityComponentImpl,
    arguments: ChatCreateInfoArguments,
    delegate: ChatCreateInfoDelegate,
    permissionManager: PermissionManager,
    configuration: ChatCreateInfoConfiguration,
) {
    val toolbarBrickProvider = Provider { ChatCreateInfoToolbarBrick(activityComponent.activity, activityComponent.router, arguments) }

    val attachmentsControllerProvider = Provider { AttachmentsController(activityComponent.activity) }
}
