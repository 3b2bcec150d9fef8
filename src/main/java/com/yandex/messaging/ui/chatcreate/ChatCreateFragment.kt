/*
 * Builds the chat-creation screen once the activity component is ready: it awaits the deferred
 * component, fills a chat-create component builder with the permission manager, a config and a
 * selection listener, then builds the component and a ChatCreateBrick from the values read back
 * out of that builder. ChatSelectionListener routes the list's events: a user item opens a
 * private-chat timeline, the add action passes the fragment arguments' source to the chat-created
 * handler, and a selection change throws. The builder fields must be set before they are read
 * back, since both the component and the brick are made from them.
 */
package com.yandex.messaging.ui.chatcreate

import android.app.Activity
import dagger.internal.Preconditions
import com.yandex.bricks.Brick
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.timeline.TimelineParams
import handlers.ChatCreatedHandler
import kotlinx.coroutines.Deferred
import chatcreation.ChatCreateBrick
import chatcreation.ChatCreateConfig
import chatcreation.OpenChatCreateAction
import logging.ErrorLogger
import messagingdi.ChatCreateComponentBuilderImpl
import messagingdi.ChatCreateComponentImpl
import messagingdi.ChatCreateListFactory
import businessitems.ChatSelectionCallbacks
import java.util.Objects

class ChatCreateFragment(activity: Activity, activityComponentAsync: Deferred<ActivityComponent>) :
    MessengerFragment<OpenChatCreateAction>(activity, activityComponentAsync) {

    /**
     * Suspends until activityComponentAsync completes; every later step depends on that component.
     */
    override suspend fun createBrick(): Brick {
        val activityComponent = activityComponentAsync.await()

        val router = activityComponent.router
        val chatCreatedHandler = activityComponent.chatCreatedHandler()
        val builder = activityComponent.chatCreateComponentBuilder() as ChatCreateComponentBuilderImpl
        val permissionManager = permissionManager()
        // A null permission manager fails here with a NullPointerException instead of later inside
        // the built component.
        Objects.requireNonNull(permissionManager)
        builder.permissionManager = permissionManager
        // The config has to be set before the requirement check below, which throws when the
        // builder's config is null.
        builder.config = ChatCreateConfig(true)
        builder.chatSelectionCallbacks = ChatSelectionListener(
            router,
            chatCreatedHandler,
            this
        )
        Preconditions.checkBuilderRequirement(builder.config, ChatCreateConfig::class.java)
        // The component and brick are built from the builder's values, including
        // messagingComponent, profileComponent and activityComponent, which this method does not
        // set itself.
        val messagingComponent = builder.messagingComponent
        val profileComponent = builder.profileComponent
        val activityComponentImpl = builder.activityComponent
        val chatSelectionCallbacks = builder.chatSelectionCallbacks
        val builderPermissionManager = builder.permissionManager
        val config = builder.config
        val chatCreateComponent = ChatCreateComponentImpl(
            messagingComponent,
            profileComponent,
            activityComponentImpl,
            chatSelectionCallbacks,
            builderPermissionManager,
            config
        )
        // The activity and router come from the activity component's providers, and the content
        // brick comes from the component just built, so the brick and that component share the
        // same callbacks and config.
        return ChatCreateBrick(
            activityComponentImpl.activityProvider.get(),
            activityComponentImpl.routerProvider.get() as Router,
            ChatCreateListFactory(messagingComponent, profileComponent, activityComponentImpl),
            chatSelectionCallbacks,
            builderPermissionManager,
            config,
            chatCreateComponent.contentBrickProvider.get()
        )
    }

    /**
     * Keeps the fragment so its arguments are read when a click happens, not when the listener is
     * made.
     */
    private class ChatSelectionListener(
        private val router: Router,
        private val chatCreatedHandler: ChatCreatedHandler,
        private val fragment: ChatCreateFragment
    ) : ChatSelectionCallbacks {
        override fun onItemClicked(item: BusinessItem) {
            // Only User items are handled: the timeline request is built from the user's id with
            // newChat as the source, and any other item is reported through ErrorLogger.fail()
            // with no navigation.
            when (item) {
                is BusinessItem.User -> router.openTimeline(
                    TimelineParams(
                        MetricaEvent.Source.newChat,
                        AvatarUrls.privateChatRequest(item.userId)
                    )
                )
                else -> ErrorLogger.fail()
            }
        }

        /**
         * This list is used without selection, so any selection callback is treated as a
         * programming error and throws IllegalStateException.
         */
        override fun onSelectionChanged(item: BusinessItem, selected: Boolean) =
            throw IllegalStateException("this list can't be selectable")

        override fun onAddClicked() {
            chatCreatedHandler.handle(fragment.getFragmentArguments().source)
        }
    }
}
