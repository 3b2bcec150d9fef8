/*
 * Builds the chat-info form screen: it awaits the activity component, fills a builder with the
 * fragment's arguments, a request listener, the permission manager and a configuration, and checks
 * each before building ChatCreateInfoComponentImpl. That component supplies the toolbar brick and
 * attachments controller to ChatCreateInfoBrick, which also receives the same delegate. When the
 * user submits, CreateRequestListener receives the finished channel or group chat request and
 * chooses where to navigate, reading the source from the fragment's arguments at that moment. The
 * experiment config decides, both in the brick's button labels and in the listener, whether a
 * channel goes on to a further step or opens directly.
 */
package com.yandex.messaging.ui.chatcreate.chatcreateinfo

import android.app.Activity
import dagger.internal.Preconditions
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.CreateChannelRequest
import com.yandex.messaging.CreateGroupChatRequest
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.timeline.TimelineParams
import experiments.ExperimentConfig
import kotlinx.coroutines.Deferred
import features.CallPermissionUtils
import chatcreationinfo.ChatCreateInfoArguments
import chatcreationinfo.ChatCreateInfoConfiguration
import chatcreationinfo.ChatCreateInfoDelegate
import participants.CreateChatAction
import logging.ErrorLogger
import messagingdi.ChatCreateInfoComponentBuilderImpl
import messagingdi.ChatCreateInfoComponentImpl
import java.util.Objects

class ChatCreateInfoFragment(activity: Activity, activityComponentAsync: Deferred<ActivityComponent>) :
    MessengerFragment<ChatCreateInfoArguments>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        val activityComponent = activityComponentAsync.await()

        val router = activityComponent.router
        val experimentConfig = activityComponent.experimentConfig()
        val builder = activityComponent.chatCreateInfoComponentBuilder() as ChatCreateInfoComponentBuilderImpl
        // Arguments must be set here because both the component and the brick read them back from
        // the builder.
        builder.arguments = getFragmentArguments()
        builder.delegate = CreateRequestListener(experimentConfig, router, this)
        val permissionManager = permissionManager()
        // A null permission manager fails here with a NullPointerException instead of at the
        // requirement check below.
        Objects.requireNonNull(permissionManager)
        builder.permissionManager = permissionManager
        builder.configuration = ChatCreateInfoConfiguration(true)
        // Each required builder value is checked in turn; the first null one throws before any
        // component is built.
        Preconditions.checkBuilderRequirement(builder.arguments, ChatCreateInfoArguments::class.java)
        Preconditions.checkBuilderRequirement(builder.delegate, ChatCreateInfoDelegate::class.java)
        Preconditions.checkBuilderRequirement(builder.permissionManager, PermissionManager::class.java)
        Preconditions.checkBuilderRequirement(builder.configuration, ChatCreateInfoConfiguration::class.java)
        val messagingComponent = builder.messagingComponent
        val profileComponent = builder.profileComponent
        val activityComponentImpl = builder.activityComponent
        val arguments = builder.arguments
        val delegate = builder.delegate
        val configuration = builder.configuration
        // The toolbar brick and attachments controller passed to the brick come from this
        // component's providers.
        val chatCreateComponent = ChatCreateInfoComponentImpl(
            messagingComponent,
            profileComponent,
            activityComponentImpl,
            arguments,
            delegate,
            builder.permissionManager,
            configuration
        )

        // The brick and the listener below both use the activity component's experimentConfig.
        return ChatCreateInfoBrick(
            activityComponentImpl.activityProvider.get(),
            arguments,
            delegate,
            profileComponent.avatarLoadingUtilsProvider.get(),
            chatCreateComponent.toolbarBrickProvider.get(),
            configuration,
            chatCreateComponent.attachmentsControllerProvider.get(),
            activityComponentImpl.experimentConfig()
        )
    }

    /**
     * Keeps the fragment so the navigation source is read from its arguments when a request
     * arrives.
     */
    private class CreateRequestListener(
        private val experimentConfig: ExperimentConfig,
        private val router: Router,
        private val fragment: ChatCreateInfoFragment
    ) : ChatCreateInfoDelegate {

        override fun onCreateRequest(request: ChatRequest) {
            val isChannel = request is CreateChannelRequest
            // Any other request kind is reported through assertTrue and then matches no branch
            // below, so nothing navigates.
            ErrorLogger.assertTrue(null, isChannel || request is CreateGroupChatRequest)

            // A channel goes to CreateChatAction when the add-subscribers experiment is on and
            // otherwise opens its timeline directly with the request; a group chat always goes to
            // CreateChatAction.
            if (isChannel && CallPermissionUtils.isAddSubscribersEnabled(experimentConfig))
            {
                router.navigate(CreateChatAction(fragment.getFragmentArguments().source, request))
            } else if (isChannel) {
                router.openTimeline(TimelineParams(fragment.getFragmentArguments().source, request), true)
            } else if (request is CreateGroupChatRequest) {
                router.navigate(CreateChatAction(fragment.getFragmentArguments().source, request))
            }
        }
    }
}
