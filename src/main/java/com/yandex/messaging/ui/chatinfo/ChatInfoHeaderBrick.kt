/*
 * Fills a chat info header with the chat's name, avatar, member count, description, online status
 * and meeting indicator. Name and avatar arrive through the ChatItemView callback. Every other
 * value comes from a use-case flow started in onBrickAttach. Each collection and subscription is
 * bound to brickScope(), so updates stop when that scope ends. Whether the chat is persistent
 * decides if the participant count or the online status line is shown.
 */
package com.yandex.messaging.ui.chatinfo

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import brick.BrickBase

import chatinfoui.ChatInfoHeaderUi

import chatobservers.ParticipantsCountObservable

import chatstate.GetPersistentChatUseCase

import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.chat.GetOnlineStatusUseCase
import com.yandex.messaging.formatting.DefaultSpanCreator
import com.yandex.messaging.internal.GetChatDescriptionUseCase
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.internal.suspend.disposeWith

import displaychat.AvatarLoader
import displaychat.ChatItemView

import textformat.LastSeenDateFormatter
import textformat.SpanFormatter
import textformat.TextFormatter
import textformat.TextFormatterFactory

import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import screen.ScreenUi

import meeting.HasMeetingInChatUseCase

import participants.GetParticipantsCountUseCase

import ru.yandex.mobile.gasstations.R

class ChatInfoHeaderBrick(
    private val ui: ChatInfoHeaderUi,
    private val activity: Activity,
    private val chatRequest: ExistingChatRequest,
    private val displayChatObservable: AvatarLoader,
    private val participantsCountObservable: ParticipantsCountObservable,
    private val getChatDescriptionUseCase: GetChatDescriptionUseCase,
    private val getParticipantsCountUseCase: GetParticipantsCountUseCase,
    private val getOnlineStatusUseCase: GetOnlineStatusUseCase,
    private val getPersistentChatUseCase: GetPersistentChatUseCase,
    private val lastSeenDateFormatter: LastSeenDateFormatter,
    private val spanFormatter: SpanFormatter,
    private val spanCreator: DefaultSpanCreator,
    private val hasMeetingInChatUseCase: HasMeetingInChatUseCase,
    textFormatterFactory: TextFormatterFactory
) : BrickBase(), ChatItemView {
    /**
     * Built once from the factory config and reused for every description emission.
     */
    private val textFormatter: TextFormatter = TextFormatter(textFormatterFactory.config)

    /**
     * Called back by the AvatarLoader subscription below, which is given this brick as its
     * ChatItemView, so name and avatar always update together.
     */
    override fun setNameAndAvatar(name: String, avatar: Drawable) {
        ui.nameView.setText(name)
        ui.avatarView.setImageDrawable(avatar)
    }

    override fun onBrickAttach() {
        super.onBrickAttach()
        // Channels use the subscriber plural and other chats the member plural. The count is
        // passed twice: once to pick the plural form and once as the format argument.
        getParticipantsCountUseCase.observe(chatRequest).onEach { participantCount ->
            ui.participantsView.text = activity.resources.getQuantityString(
                if (ChatNamespaces.isChannel(chatRequest.chatId())) R.plurals.channel_subscribers_plural else R.plurals.chat_members_plural,
                participantCount, participantCount
            )
        }.launchIn(brickScope())
        getChatDescriptionUseCase.observe(chatRequest).onEach { chatDescription ->
            if (chatDescription.length > 0) {
                ui.descriptionView.visibility = View.VISIBLE
                // The EDITABLE buffer type lets applySpans add spans to the view's text in place
                // right after it is set.
                ui.descriptionView.setText(textFormatter.format(chatDescription, 2), TextView.BufferType.EDITABLE)
                spanFormatter.applySpans(ui.descriptionView, spanCreator)
            } else {
                ui.descriptionView.visibility = View.GONE
            }
        }.launchIn(brickScope())
        // The returned subscription is disposed together with brickScope().
        displayChatObservable.subscribe(chatRequest, R.dimen.avatar_size_48, this).disposeWith(brickScope())
        participantsCountObservable.subscribe().disposeWith(brickScope())
        // Persistent chats show the online status line in place of the participant count, and
        // other chats show the reverse.
        getPersistentChatUseCase.observe(chatRequest).onEach { chat ->
            if (chat.isPersistent) {
                ui.participantsView.visibility = View.GONE
                ui.onlineStatusView.visibility = View.VISIBLE
            } else {
                ui.participantsView.visibility = View.VISIBLE
                ui.onlineStatusView.visibility = View.GONE
            }
        }.flatMapLatest {
            if (it.isPersistent) {
                getOnlineStatusUseCase.observe(it).onEach { onlineStatus ->
                    ui.onlineStatusView.text = lastSeenDateFormatter.format(ui.context, onlineStatus.lastSeenTime)
                    ui.avatarView.setOnline(onlineStatus.isOnline)
                }.map { _ -> it }
            } else flowOf(it)
        }.launchIn(brickScope())

        // Each emitted flag toggles the meeting badge on the avatar.
        hasMeetingInChatUseCase.observe(chatRequest)
            .onEach { ui.avatarView.setHasMeeting(it) }
            .launchIn(brickScope())
    }

    override fun getScreenUi(): ScreenUi = ui
}
