/*
 * Builds a MenuActionData from a chat request fixed when the object is created, plus five values
 * passed to each call.
 */
package com.yandex.messaging.internal.menu

import ai0.ChatSettingsState
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData
import com.yandex.messaging.internal.authorized.ChatInfoState
import com.yandex.messaging.internal.authorized.ChatStatusState

internal class MenuDataFunction(
    private val controller: ChatHolderDialogMenuViewController,
    private val chatRequest: ChatRequest,
) : suspend (ChatInfo, ChatInfoState, ChatStatusState, Boolean, ChatSettingsState) -> MenuActionData {
    override suspend fun invoke(
        chatInfo: ChatInfo,
        chatInfoState: ChatInfoState,
        chatStatusState: ChatStatusState,
        hasCallAction: Boolean,
        chatSettings: ChatSettingsState
    ): MenuActionData {
        // The controller-qualified call builds MenuActionData as an inner class of this particular
        // controller instance.
        return controller.MenuActionData(
            chatRequest,
            chatInfo,
            chatInfoState,
            chatStatusState,
            hasCallAction,
            chatSettings
        )
    }
}
