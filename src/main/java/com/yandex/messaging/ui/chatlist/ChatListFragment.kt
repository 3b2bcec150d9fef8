/*
 * Builds the chat list screen once the activity component is ready. createBrick waits for the
 * component, then wires ChatListBrick from its profile, analytics and router, creating each use
 * case, reporter and processor fresh here. The one experiment config is shared by the brick and by
 * the feature toggle it reads.
 */
package com.yandex.messaging.ui.chatlist

import android.app.Activity
import chatlist.ChatCreateAuthProcessor
import chatlist.ChatListArguments
import chatlist.ChatListInitialAuthProcessor
import chatlist.ChatListMultiAdapter
import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController
import chatlist.ChatListReporter
import chatlist.ScrollFrameRateReporter
import com.yandex.bricks.Brick
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.analytics.ExperimentsReporter
import com.yandex.messaging.domain.GetUserSuggestUseCase
import com.yandex.messaging.domain.chatlist.GetChatListUseCase
import com.yandex.messaging.internal.GetPersonalInfoUseCase
import com.yandex.messaging.internal.auth.AuthorizationObservable
import com.yandex.messaging.internal.auth.RegistrationController
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.ui.chatlist.discovery.logger.ChannelsDiscoveryLogger
import di.ActivityComponentImpl
import experiments.ExperimentConfig
import features.ChatListFeatureToggle
import javax.inject.Provider
import kotlinx.coroutines.Deferred
import logging.ViewShownLogger
import organizations.GetCurrentOrganizationUseCase
import telemost.Telemost
import toolbar.ChatListToolbarBrick
import usecases.ClientIsConnectedUseCase

/** The messenger activity's chat list screen. */
class ChatListFragment(
    activity: Activity,
    activityComponentAsync: Deferred<out ActivityComponent>
) : MessengerFragment<Unit>(activity, activityComponentAsync) {

    /**
     * Suspends until the component is ready; the cast assumes the component is an
     * ActivityComponentImpl and throws otherwise.
     */
    override suspend fun createBrick(): Brick {
        val component = activityComponentAsync.await() as ActivityComponentImpl
        val activity = requireActivity()
        val profile = component.profileComponent
        // analytics() is called once, and the same instance goes to every reporter and logger
        // below.
        val analytics = component.rootComponent.analytics()
        // An ExperimentConfig with no overrides, so every flag answers with the interface's
        // defaults.
        val experimentConfig = object : ExperimentConfig {}
        // The arguments are positional and must stay in ChatListBrick's constructor order. The
        // menu controller, the toolbar and the create-auth processor all share the component's
        // router.
        return ChatListBrick(
            activity,
            ChatListUi(activity),
            ChatListMultiAdapter(activity, component.router, ChatHolderDialogMenuViewController(profile.actions(), ChatHolderDialogMenuViewController.Dependencies(activity), component.router)),
            GetChatListUseCase(profile),
            GetPersonalInfoUseCase(),
            GetChannelsDiscoveryUseCase(),
            GetUserSuggestUseCase(),
            ChatListToolbarBrick(activity, component.router),
            // Calls are not built (no call engine), so no call is ever shown over the list.
            null,
            ChannelsDiscoveryLogger(analytics),
            ChatListReporter(analytics),
            AuthorizationObservable(profile),
            RegistrationController(),
            ChatListArguments("messenger activity"),
            ViewShownLogger(analytics),
            MessengerConfiguration(),
            ChatCreateAuthProcessor(component.router),
            ChatListInitialAuthProcessor(),
            ScrollFrameRateReporter(analytics, "chatlist"),
            component.router,
            experimentConfig,
            GetCurrentOrganizationUseCase(),
            ClientIsConnectedUseCase(profile),
            // Meetings are not built: there is none to show.
            Telemost.TelemostUi {},
            Provider { ChatListFeatureToggle(experimentConfig.isEnabled(CHAT_LIST_TOGGLE)) },
            ExperimentsReporter(analytics),
        )
    }

    /**
     * Holds the experiment key that the feature toggle reads.
     */
    private companion object {
        /**
         * Each get on the toggle's Provider builds a new ChatListFeatureToggle and reads this flag
         * again, so the toggle reflects the config at that moment.
         */
        const val CHAT_LIST_TOGGLE = "chatlist_toggle"
    }
}
