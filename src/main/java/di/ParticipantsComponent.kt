/*
 * Builds the participants screen once, when the component is made, for the chat that the arguments
 * request. Two parts feed the UI: a list manager that pages members from the signed-in user's
 * participants observable, and a search manager; both share one ChatScopeBridge and one
 * ChatInfoUseCase. Adapters for the list and for the search results get member tap delegates, and
 * the list adapter also gets an add member button. The resulting ParticipantsBrick takes the
 * search input, the participants brick and the search manager through Lazy wrappers around
 * instances that are already built. The Builder needs the fragment and the arguments before
 * build().
 */
package di

import android.os.Handler
import android.os.Looper
import args.ParticipantsArguments
import chatadmins.ChatAdminsObservable
import chatinfo.ChatInfoUseCase
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.domain.ChatParticipantsUseCase
import com.yandex.messaging.domain.GetChatAdminsUseCase
import com.yandex.messaging.domain.SearchChatParticipantsUseCase
import com.yandex.messaging.domain.search.ResolveBusinessItemUseCase
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.authorized.ChangeChatMemberErrorsObservable
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.navigation.MessengerFragmentScope
import com.yandex.messaging.ui.chatinfo.participants.ChatParticipantsBrick
import com.yandex.messaging.ui.chatinfo.participants.ChatParticipantsListManager
import com.yandex.messaging.ui.chatinfo.participants.ChatParticipantsSearchInputBrick
import com.yandex.messaging.ui.chatinfo.participants.ChatParticipantsSearchManager
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsBrick
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsUi
import com.yandex.messaging.ui.chatinfo.participants.TitleRowController
import com.yandex.messaging.ui.chatinfo.participants.button.AddMemberButtonBehaviour
import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R
import typeface.TypefaceProvider
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import coroutines.DispatcherProvider
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.internal.PersonalInfoUseCase
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsListDelegate
import experiments.ExperimentConfig
import dagger.Lazy
import androidx.fragment.app.Fragment
import logging.ViewShownLogger
import observable.ParticipantsObservable
import organizations.GetCurrentOrganizationUseCase
import participantlist.ParticipantsCache
import participantslist.ParticipantsAdapter
import participantslist.SearchResultsAdapter
import scopes.CoroutineScopes
import com.yandex.messaging.internal.net.PrivacyApiRestrictions

/** The participants screen's component: its list from the server and its search, for the fragment's chat. */
class ParticipantsComponent internal constructor(
    activityComponent: ActivityComponentImpl,
    fragment: Fragment,
    arguments: ParticipantsArguments,
) {
    /**
     * Assigned once in init; the fragment reads this one brick for the screen.
     */
    internal val brick: ParticipantsBrick

    init {
        val activity = activityComponent.activity
        val router = activityComponent.router
        val profile = activityComponent.profileComponent
        val chatRequest = arguments.chatRequest
        val chatInfoUseCase = ChatInfoUseCase(profile)
        // The bridge gives the groups and departments that the business item resolver and the
        // member change errors observable use.
        val bridge = ChatScopeBridge(chatInfoUseCase, profile)
        val admins = GetChatAdminsUseCase(chatInfoUseCase)
        val cacheStorage = profile.cacheStorage()
        val organizations = GetCurrentOrganizationUseCase()
        // The screen opens from a chat's info, so a user is signed in: the refusals and member changes are that user's.
        var privacy: PrivacyApiRestrictions? = null
        var participants: ParticipantsObservable? = null
        // The values are caught only if the holder calls back during subscribe(); the subscription
        // is closed at once, and if no call came, the checkNotNull calls below throw
        // IllegalStateException.
        profile.userComponentHolder.subscribe {
            privacy = it.authorizedApiCalls().privacyApiRestrictionsObservable
            participants = it.authorizedApiCalls().participantsObservable
        }.close()
        // The list manager takes its own ParticipantsCache, separate from the one the search
        // manager gets, and a dispatcher built on a Handler on the main looper.
        val listManager = ChatParticipantsListManager.Factory(
            checkNotNull(participants), ChatParticipantsUseCase(bridge), chatRequest, ResolveBusinessItemUseCase(organizations, bridge.groups, bridge.departments),
            ParticipantsCache(), DispatcherProvider(Handler(Looper.getMainLooper())),
        ).create(restartOnRemove = false, usersOnly = false)
        // This one search manager goes to the search results adapter, the participants brick and
        // the screen brick, so all three see the same search state.
        val searchManager = ChatParticipantsSearchManager(
            chatRequest, ChatAdminsObservable(admins), SearchChatParticipantsUseCase(bridge), ParticipantsCache(), CoroutineScopes(),
        )
        // A tap on a member opens their contact info.
        val delegate = { ParticipantsListDelegate(CoroutineScopes(), router, ExistingChatRequest(chatRequest.id()), PersonalInfoUseCase(profile), object : ExperimentConfig {}) }
        // Over the list's top row, an "Add" button for those whose rights let them add users opens the user picker.
        val addMember = { recyclerView: RecyclerView ->
            TitleRowController(
                recyclerView, activity.getColor(R.color.messaging_title_button_text), CoroutineScopes(),
                AddMemberButtonBehaviour(router, ExistingChatRequest(chatRequest.id()), chatInfoUseCase), TypefaceProvider(),
            ) { it.bindingAdapterPosition == (it.bindingAdapter?.itemCount ?: 0) - 1 }
        }
        // The list adapter gets both a delegate and the add member button factory; the search
        // adapter gets only a delegate. The fragment scope ties the brick to the fragment passed
        // to the component.
        val participantsBrick = ChatParticipantsBrick(
            activity, chatRequest, chatInfoUseCase, admins, ParticipantsAdapter(listManager, cacheStorage).apply { callbacks = delegate(); titleButton = addMember },
            SearchResultsAdapter(searchManager, cacheStorage).apply { callbacks = delegate() }, checkNotNull(privacy),
            ChangeChatMemberErrorsObservable(GetUserInfoUseCase(cacheStorage), organizations, bridge.departments, bridge.groups),
            Lazy { searchManager }, MessengerFragmentScope(fragment),
        )
        // Built with default params and the same organizations use case as the list and errors
        // observable.
        val searchInputBrick = ChatParticipantsSearchInputBrick(activity, organizations, ChatParticipantsSearchInputBrick.Params())
        val toolbarUi = ToolbarWithTitleUi(activity, MessengerToolbarConfig()) { BaseBackButtonBrick(activity, router) }
        // The Lazy wrappers return instances made above, so get() on them creates nothing new.
        brick = ParticipantsBrick(
            ParticipantsUi(activity, toolbarUi, arguments), chatRequest, ViewShownLogger(activityComponent.rootComponent.analytics()),
            Lazy { searchInputBrick }, Lazy { participantsBrick }, Lazy { searchManager },
        )
    }

    /** What the component is built from: the fragment, its arguments and its permission manager. */
    class Builder(private val activityComponent: ActivityComponentImpl) {
        /**
         * fragment() and arguments() must both be called before build(), or reading these lateinit
         * properties throws UninitializedPropertyAccessException.
         */
        private lateinit var fragment: Fragment
        private lateinit var arguments: ParticipantsArguments

        fun fragment(fragment: Fragment) = apply { this.fragment = fragment }

        fun arguments(arguments: ParticipantsArguments) = apply { this.arguments = arguments }

        fun permissionManager(permissionManager: PermissionManager) = this

        fun build() = ParticipantsComponent(activityComponent, fragment, arguments)
    }
}
