package di

import chatchooser.ChatCreateChooserArguments
import chatchooser.ChatCreateChooserModule
import chatchooser.MembersSelectionListener
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.internal.GetSuggestUseCase
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.profile.Profile
import javax.inject.Provider
import messagingdi.ChatCreateListFactory
import messagingdi.userPickerUi
import messenger.SdkComponent

/** The members chooser's list of users: the user pickers' one. */
typealias ChatCreateChooserViewProvider = ChatCreateListFactory

/** The members chooser's search: the users whose names match the query. */
class ChatCreateChooserPresenterProvider(
    messengerComponent: SdkComponent,
    private val profileComponent: Profile,
    activityComponent: ActivityComponentImpl,
) : Provider<GetSuggestUseCase> {
    override fun get() = GetSuggestUseCase(profileComponent.userComponentHolder, profileComponent.dispatchers())
}

/** What the members chooser's component is built from: the activity's components, and the chooser's own parts. */
class ChatCreateChooserComponentBuilder(val activityComponentImpl: ActivityComponentImpl) {
    val messengerComponent: SdkComponent get() = activityComponentImpl.rootComponent
    val profileComponent: Profile get() = activityComponentImpl.profileComponent
    lateinit var membersSelectionListener: MembersSelectionListener
    lateinit var permissionManager: PermissionManager
    lateinit var arguments: ChatCreateChooserArguments
    lateinit var module: ChatCreateChooserModule
    lateinit var metricaEvent: MetricaEvent
}

/** The members chooser's component: its view, the user picker's. */
class ChatCreateChooserComponent(
    messengerComponent: SdkComponent,
    profileComponent: Profile,
    activityComponent: ActivityComponentImpl,
    membersSelectionListener: MembersSelectionListener,
    metricaEvent: MetricaEvent,
    arguments: ChatCreateChooserArguments,
    permissionManager: PermissionManager,
    module: ChatCreateChooserModule,
) {
    val uiProvider = Provider { userPickerUi(activityComponent) }
}
