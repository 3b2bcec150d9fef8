/*
 * Builds the member chooser screen used while creating a chat, and turns the chosen members into a
 * chat creation request. createBrick waits for the activity component, fills a chooser component
 * builder with a selection listener, permission manager, arguments, module and metrica event, and
 * checks that each is set. It then builds the component and the brick from those same builder-held
 * instances. When members are confirmed, MembersSelectionHandler reads the pending request from
 * the fragment's arguments and rebuilds it as a channel, group or family request that includes the
 * selected ids. It then opens the timeline with that request, so the builder fields must be
 * assigned before the checks and the construction that read them.
 */
package com.yandex.messaging.ui.chatcreate.chooser

import android.app.Activity
import kotlinx.coroutines.Deferred
import chatchooser.ChatCreateChooserArguments
import chatchooser.ChatCreateChooserBrick
import chatchooser.ChatCreateChooserModule
import chatchooser.MembersSelectionListener
import dagger.internal.Preconditions
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequestFactory
import com.yandex.messaging.CreateChannelRequest
import com.yandex.messaging.CreateFamilyChatRequest
import com.yandex.messaging.CreateGroupChatRequest
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.internal.CreateFamilyChat
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.ui.timeline.TimelineParams
import di.ChatCreateChooserComponent
import di.ChatCreateChooserComponentBuilder
import di.ChatCreateChooserPresenterProvider
import di.ChatCreateChooserViewProvider
import java.util.Objects

class ChatCreateChooserFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<ChatCreateChooserArguments>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        // createBrick is suspend, so no brick exists until the activity component has been
        // produced.
        val activityComponent = activityComponentAsync.await()
        // The cast assumes the builder returned is this concrete class; any other implementation
        // throws ClassCastException here.
        val componentBuilder =
            activityComponent.chatCreateChooserComponentBuilder() as ChatCreateChooserComponentBuilder
        // The handler keeps the fragment rather than a copy of its arguments, so it reads
        // messengerArguments only when a selection arrives.
        componentBuilder.membersSelectionListener = MembersSelectionHandler(this, activityComponent)
        // requireNonNull throws NullPointerException immediately when the fragment has no
        // permission manager, instead of failing later inside the brick.
        componentBuilder.permissionManager = Objects.requireNonNull(permissionManager)
        componentBuilder.arguments = messengerArguments
        componentBuilder.module = ChatCreateChooserModule(true)
        // Arguments without a metrica event fail here; the same event is later passed into the
        // TimelineParams that the handler builds.
        componentBuilder.metricaEvent = Objects.requireNonNull(messengerArguments.metricaEvent)
        // Every dependency of the component has to be set before it is created.
        Preconditions.checkBuilderRequirement(componentBuilder.membersSelectionListener, MembersSelectionListener::class.java)
        Preconditions.checkBuilderRequirement(componentBuilder.metricaEvent, MetricaEvent::class.java)
        Preconditions.checkBuilderRequirement(componentBuilder.arguments, ChatCreateChooserArguments::class.java)
        Preconditions.checkBuilderRequirement(componentBuilder.permissionManager, PermissionManager::class.java)
        Preconditions.checkBuilderRequirement(componentBuilder.module, ChatCreateChooserModule::class.java)
        // These parent components are not assigned in this method; they come with the builder from
        // the activity component.
        val messengerComponent = componentBuilder.messengerComponent
        val profileComponent = componentBuilder.profileComponent
        val activityComponentImpl = componentBuilder.activityComponentImpl
        val component = ChatCreateChooserComponent(
            messengerComponent,
            profileComponent,
            activityComponentImpl,
            componentBuilder.membersSelectionListener,
            componentBuilder.metricaEvent,
            componentBuilder.arguments,
            componentBuilder.permissionManager,
            componentBuilder.module
        )
        // The brick receives the same listener, permission manager, event and module instances
        // that the component was built with. DoubleCheck.lazy makes the UI provider create its
        // value once, on first get, and reuse it afterwards.
        return ChatCreateChooserBrick(
            activityComponentImpl.activityProvider.get(),
            ChatCreateChooserViewProvider(messengerComponent, profileComponent, activityComponentImpl),
            ChatCreateChooserPresenterProvider(messengerComponent, profileComponent, activityComponentImpl),
            componentBuilder.permissionManager,
            componentBuilder.metricaEvent,
            activityComponentImpl.experimentConfig(),
            componentBuilder.membersSelectionListener,
            dagger.internal.DoubleCheck.lazy(component.uiProvider),
            componentBuilder.module
        )
    }

    /**
     * Bridges the chooser's selection callback to chat creation and navigation for the owning
     * fragment.
     */
    private class MembersSelectionHandler(
        private val fragment: ChatCreateChooserFragment,
        private val activityComponent: ActivityComponent
    ) : MembersSelectionListener {
        override fun onMembersSelected(members: Array<BusinessItem>) {
            // The ids keep the order of the selected members; an empty selection gives an empty
            // array and a request is still built.
            val ids = Array(members.size) { index ->
                members[index].id
            }
            // Only the three creation request kinds are accepted; any other request, or null,
            // throws IllegalStateException through error(). The factory argument orders differ:
            // for a channel the ids come after the alias, and for a group they come before the
            // avatar id.
            val chatRequest =
                when (val chatRequest = fragment.messengerArguments.chatRequest) {
                    is CreateChannelRequest ->
                        ChatRequestFactory.createChannel(
                            chatRequest.requestId(),
                            chatRequest.name(),
                            chatRequest.description(),
                            chatRequest.avatarId(),
                            chatRequest.alias(),
                            ids
                        )
                    is CreateGroupChatRequest ->
                        ChatRequestFactory.createGroupChat(
                            chatRequest.requestId(),
                            chatRequest.name(),
                            chatRequest.description(),
                            ids,
                            chatRequest.avatarId()
                        )
                    is CreateFamilyChatRequest ->
                        CreateFamilyChat(
                            chatRequest.requestId(),
                            ids
                        )
                    else -> error("Unexpected chat request: $chatRequest")
                }
            // The new request travels inside TimelineParams together with the metrica event from
            // the same arguments.
            activityComponent.router.openTimeline(
                TimelineParams(fragment.messengerArguments.metricaEvent, chatRequest),
                true
            )
        }
    }
}
