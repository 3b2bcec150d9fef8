/*
 * Sets up the group participants screen on attach: it shows the argument title in the toolbar,
 * then attaches and prepares the adapter. It then keeps the adapter's user list in step with the
 * chat and its admin ids for as long as brickScope lives. On detach it destroys the adapter's
 * observer and clears its chat info.
 */
package com.yandex.messaging.ui.chatinfo.participants.group

import bricks.BrickBase
import chats.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.GetChatAdminsUseCase
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsAdapter
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import screenargs.ParticipantsArguments
import screens.ScreenUi

internal class GroupParticipantsBrick(
    private val ui: GroupParticipantsUi,
    private val chatRequest: ChatRequest,
    private val getChatInfoUseCase: ChatInfoUseCase,
    private val getChatAdminsUseCase: GetChatAdminsUseCase,
    private val arguments: ParticipantsArguments,
    private val adapter: ParticipantsAdapter
) : BrickBase() {
    override fun screenUi(): ScreenUi = ui

    override fun onBrickAttach() {
        super.onBrickAttach()
        with(ui) {
            toolbarUi.apply {
                title.text = arguments.title
            }
            recyclerView.adapter = adapter
        }
        adapter.prepare()

        // combine waits until both flows have emitted once, then reruns the block with the latest
        // pair whenever either emits again.
        combine(getChatInfoUseCase(chatRequest), getChatAdminsUseCase(chatRequest)) { chat, admins ->
            with(adapter.userList) {
                this.chat = chat
                activeUserIds = admins
                // Marks every row from 0 to the current itemCount as changed, so each is rebound
                // with the new values.
                notifyItemRangeChanged(0, itemCount)
            }
        }
            .launchIn(brickScope)
    }

    override fun onBrickDetach() {
        super.onBrickDetach()

        adapter.observer.destroy()
        adapter.setChatInfo(null)
    }
}
