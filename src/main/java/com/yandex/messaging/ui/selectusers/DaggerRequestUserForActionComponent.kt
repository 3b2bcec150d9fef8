/*
 * Assembles the user picker screen for one chat. The init reads the fragment's dependencies as
 * picker arguments and builds the chat's request, info use case and actions. It then hands
 * userPickerBrick a factory that picks the behaviour for the view, and keeps the finished brick
 * behind brickProvider.
 */
package com.yandex.messaging.ui.selectusers

import chatactions.ChatActions
import chatadmins.ChatAdminsObservable
import chatinfo.ChatInfoUseCase
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.domain.GetChatAdminsUseCase
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.selectusers.RequestUserForActionBehaviour
import com.yandex.messaging.ui.selectusers.RequestUserForActionBrick
import com.yandex.messaging.ui.selectusers.behaviour.AddAdminBehaviour
import com.yandex.messaging.ui.selectusers.behaviour.AddToChatBehaviour
import di.ActivityComponentImpl
import javax.inject.Provider
import messagingdi.userPickerBrick
import messenger.SdkComponent
import com.yandex.messaging.navigation.MessengerFragmentDependencies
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
        val router = activityComponent.router
        // Throws ClassCastException when the dependencies aren't RequestUserForActionArguments.
        val arguments = dependencies as RequestUserForActionArguments
        val chatRequest = ExistingChatRequest(arguments.chatId)
        val chatInfoUseCase = ChatInfoUseCase(profileComponent)
        // Wraps the profile-level chat actions for this one chat request.
        val chatActions = ChatActions(chatRequest, com.yandex.messaging.internal.actions.ChatActions(profileComponent))
        // The lambda receives the picker's view and returns the behaviour that matches
        // arguments.behaviour; both behaviours share the same router, chat actions and request.
        val brick = userPickerBrick(activityComponent, permissionManager) { view ->
            when (arguments.behaviour) {
                RequestUserForActionBehaviour.ADD_ADMIN ->
                    AddAdminBehaviour(router, chatActions, chatRequest, ChatAdminsObservable(GetChatAdminsUseCase(chatInfoUseCase)), view)
                RequestUserForActionBehaviour.ADD_TO_CHAT -> AddToChatBehaviour(router, chatActions, chatRequest, chatInfoUseCase, view)
            }
        }
        // The brick is built once in init, so every get returns that same instance.
        brickProvider = Provider { brick }
    }
}
