/*
 * Supplies the button behaviour for adding an admin to an existing chat. Clicking opens the user
 * picker in ADD_ADMIN mode for this chat. Visibility follows the current user's rights mask, as
 * observed from ChatInfoUseCase.
 */
package com.yandex.messaging.ui.chatinfo.participants.button

import buttons.ButtonBehaviour
import chatinfo.ChatInfoUseCase
import chatrights.ChatRights
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.internal.storage.chats.ChatRightsFlag
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.selectusers.RequestUserForActionBehaviour
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import rightsutil.fromMask
import ru.yandex.mobile.gasstations.R
import userpicker.RequestUserForActionArguments

internal class AddAdminButtonBehaviour(
    private val router: Router,
    private val chatRequest: ExistingChatRequest,
    private val chatInfoProvider: ChatInfoUseCase
) : ButtonBehaviour {

    /**
     * This is the same string TitleRowController uses when titleRes is null.
     */
    override val titleRes: Int? = R.string.mesaging_chat_info_add_member_or_admin

    override fun onButtonClick() {
        // The picker gets this chat's id, the ADD_ADMIN action and the ChatParticipants metrica
        // event.
        router.openRequestUserForAction(
            RequestUserForActionArguments(
                MetricaEvent.ChatParticipants,
                chatRequest.chatId(),
                RequestUserForActionBehaviour.ADD_ADMIN
            )
        )
    }

    /**
     * A new value is emitted for each chat info update. Both flags are required, so a mask with
     * AddUsers but without ChangeRole maps to false and the button stays hidden.
     */
    override fun canShow(): Flow<Boolean> = chatInfoProvider
        .observe(chatRequest)
        .map { chatInfo ->
            ChatRights
                .fromMask(chatInfo.rights)
                .let {
                    it.has(ChatRightsFlag.AddUsers) && it.has(ChatRightsFlag.ChangeRole)
                }
        }
}
