/*
 * Assembles the starred messages screen by hand. Each get of the provider builds a toolbar with a
 * back button, the list UI, a data source of the chat's starred messages, a click handler, and the
 * chat's name as a flow for the title. The builder gathers what the component takes and reads the
 * messenger and profile components from the activity component on every access.
 */
package components

import androidx.fragment.app.Fragment
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.starred.StarredListBrick
import com.yandex.messaging.ui.starred.StarredListUi
import com.yandex.messaging.ui.starred.StarredListViewHolder
import com.yandex.messaging.ui.starred.StarredMessagesViewerDataSource
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import di.ActivityComponentImpl
import javax.inject.Provider
import kotlinx.coroutines.flow.map
import messenger.SdkComponent
import starredlist.StarredListDeps

/** The starred messages screen's component: a new brick, with its own views, on each get. */
class StarredListComponent(
    messengerComponent: SdkComponent,
    profileComponent: Profile,
    activityComponent: ActivityComponentImpl,
    deps: StarredListDeps,
) {
    val brickProvider = Provider {
        val activity = activityComponent.activity
        val router = activityComponent.router
        // The back button brick is made when the toolbar asks for it, tied to the activity's
        // router.
        val toolbarUi = ToolbarWithTitleUi(activity, MessengerToolbarConfig()) { BaseBackButtonBrick(activity, router) }
        // The last argument maps the chat info flow to the chat's name, giving one name for each
        // info value emitted.
        StarredListBrick(
            StarredListUi(activity, toolbarUi),
            StarredMessagesViewerDataSource(activity, deps.chatRequest, profileComponent),
            StarredListViewHolder.ClickHandler(router, deps, messengerComponent.analytics()),
            ChatInfoUseCase(profileComponent)(deps.chatRequest).map { it.name },
        )
    }
}

/** What the starred messages screen's component is built from: the activity's component, the fragment and its deps. */
class StarredListComponentBuilder(val activityComponent: ActivityComponentImpl) {
    /**
     * Must be set before it is read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: Fragment
    lateinit var deps: StarredListDeps
    val messengerComponent get() = activityComponent.rootComponent
    val profileComponent get() = activityComponent.profileComponent
}
