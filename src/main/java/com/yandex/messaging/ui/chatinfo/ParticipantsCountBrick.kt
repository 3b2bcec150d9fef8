/*
 * Shows a tappable row with the chat's participant count, and decides whether that row is visible
 * at all. On attach, three flows (chat info, backend config and participant count) are combined.
 * Each combined emission sets the title text, the count and the row's visibility. A subscription
 * from ParticipantsCountObservable is opened on attach and held in a delegated property, which is
 * set back to null on detach.
 */
package com.yandex.messaging.ui.chatinfo

import disposable.Disposable
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.backendconfig.ChatBackendConfigUseCase
import viewutils.ViewUtils
import com.yandex.messaging.utils.DisposableDelegate
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import participants.GetParticipantsCountUseCase as ParticipantsCountUseCase
import ru.yandex.mobile.gasstations.R
import chatinfo.ChatInfoUseCase
import chatobservers.ParticipantsCountObservable

internal class ParticipantsCountBrick(
    activity: Activity,
    private val chatRequest: ChatRequest,
    private val getChatInfoUseCase: ChatInfoUseCase,
    private val getParticipantsCountUseCase: ParticipantsCountUseCase,
    private val getChatBackendConfigUseCase: ChatBackendConfigUseCase,
    private val participantsCountObservable: ParticipantsCountObservable
) : Brick() {

    private val view = inflate<View>(activity, R.layout.msg_b_participants_count)
    private var participantsCountSubscription: Disposable? by DisposableDelegate()
    private val titleView = view.findViewById<TextView>(R.id.channel_info_participants_text)
        .apply { IconStyler.setIcon(this, R.drawable.msg_ic_participant_count) }
    private val countView = view.findViewById<TextView>(R.id.channel_info_participants_count)

    var onParticipantsClick: (() -> Unit)? = null

    init {
        // The callback is read when the tap happens, so it can be assigned after construction; a
        // null callback makes taps a no-op.
        view.setOnClickListener { onParticipantsClick?.invoke() }
        // The row starts hidden because combine emits only after every one of the three flows has
        // produced a value, so nothing is shown until then.
        ViewUtils.setVisible(view, false, false)
    }

    data class ParticipantCountInfo(
        val itemVisible: Boolean,
        val participantCount: Int
    )

    override fun onBrickAttach() {
        super.onBrickAttach()
        val chatInfoFlow = getChatInfoUseCase.execute(chatRequest)
        val participantsCountFlow = getParticipantsCountUseCase.execute(chatRequest)
        /**
         * Collection runs in brickScope and is started again on every attach, so the row is
         * refreshed from fresh flows each time.
         */
        combine(
            chatInfoFlow,
            getChatBackendConfigUseCase.execute(chatRequest),
            participantsCountFlow
        ) { chatInfo, config, participantsCount ->
            titleView.setText(if(chatInfo.isChannel) R.string.channel_participants_screen_title else R.string.chat_info_participants)
            ParticipantCountInfo(
                itemVisible = (chatInfo.isOwner || (!config.isParticipantsCountHidden && !chatInfo.isChannel)) && !chatInfo.isHidden,
                participantCount = participantsCount
            )
        }.onEach { (itemVisible, participantCount) ->
            countView.text = participantCount.toString()
            ViewUtils.setVisible(view, itemVisible, false)
        }.launchIn(brickScope)

        /**
         * This subscription is kept separately from brickScope and is released only by the null
         * assignment in onBrickDetach.
         */
        participantsCountSubscription = participantsCountObservable.subscribe()
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        participantsCountSubscription = null
    }

    override fun getView() = view
}
