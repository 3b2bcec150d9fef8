package com.yandex.messaging.ui.globalsearch.recycler

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import chatinfo.AvatarLoader
import chatinfo.ChatItemView
import clicks.ClickListener
import com.yandex.bricks.BrickViewHolder
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.avatar.AvatarImageView
import com.yandex.messaging.internal.entities.ChatId
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.internal.search.GlobalSearchItem
import dateformat.DateFormatter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import routing.Router
import ru.yandex.mobile.gasstations.R
import themes.ActivityDrawables
import viewlookup.ViewFinder
import java.util.Date

/**
 * Binds one global search message row; the bound item must be a GlobalSearchItem.Message.
 */
class MessageViewHolder(
    view: View,
    private val chatObservable: AvatarLoader,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val messageObservable: SpannableMessageObservable,
    clickListener: ClickListener
) : BrickViewHolder(view), ChatItemView {
    private val avatarView = ViewFinder.find(view, R.id.global_search_message_avatar) as AvatarImageView
    private val titleView = ViewFinder.find(view, R.id.global_search_message_title) as TextView
    private val messageText = ViewFinder.find(view, R.id.global_search_message_text) as TextView
    private val dateView = ViewFinder.find(view, R.id.global_search_message_date) as TextView
    private val primaryTextColor = ActivityDrawables.resolveColor(view.context, R.attr.messagingCommonTextPrimaryColor)
    private val ownMessagePrefix = view.context.resources.getString(R.string.messenger_own_message_prefix)
    private val dateFormatter = DateFormatter(view.context)
    private var avatarSubscription: AvatarLoader.Subscription? = null
    private var spansSubscription: SpannableMessageObservable.SpannableSpanSet? = null
    private var senderName: String? = null

    init {
        view.setOnClickListener {
            clickListener.onItemClick(boundItem as GlobalSearchItem.Message)
        }
    }

    /**
     * Closing both subscriptions stops a recycled holder from receiving avatar or span updates for
     * a row it no longer shows.
     */
    override fun onRecycle() {
        super.onRecycle()
        avatarSubscription?.close()
        avatarSubscription = null
        spansSubscription?.close()
        spansSubscription = null
    }

    override fun bindNameAndAvatar(name: String, avatar: Drawable) {
        avatarView.setImageDrawable(avatar)
        titleView.text = name
    }

    fun updateMessageText() {
        // Each sender name emission rebuilds the text, so the span set made for the old text is
        // closed first.
        spansSubscription?.close()
        spansSubscription = null
        val item = boundItem as GlobalSearchItem.Message
        val isChannel = ChatNamespaces.isChannel(item.chatId)
        val isGroupChat = ChatNamespaces.isGroupChat(item.chatId)
        val isThread = ChatNamespaces.isThread(item.chatId)
        // In channels and group chats the sender prefix is shown only for own messages; in all
        // other chats it is always shown.
        val showPrefix = if (isChannel || isGroupChat) {
            item.isOwn
        } else true

        val sb = SpannableStringBuilder()
        if (isThread) {
            sb.append("💬 ")
        }
        if (showPrefix) {
            sb.append(senderName).append(": ")
        }
        // The color covers only the thread marker and sender prefix, because it is set before the
        // message text is appended. EXCLUSIVE_EXCLUSIVE keeps the span from growing over the
        // appended text.
        sb.setSpan(ForegroundColorSpan(primaryTextColor), 0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.append(item.text)
        // EDITABLE is needed so that editableText below returns the buffer the spans are created
        // on.
        messageText.setText(sb, TextView.BufferType.EDITABLE)

        spansSubscription = messageObservable.createSpans(
            messageText.editableText,
            SpannableMessageObservable.defaultSpanCreator
        ) as SpannableMessageObservable.SpannableSpanSet
    }

    override fun isSameItem(currentItem: Any?, newItem: Any?): Boolean {
        // messages are the same if they belong to the same chat and they have the same message timestamp
        currentItem as GlobalSearchItem.Message?
        newItem as GlobalSearchItem.Message?
        return currentItem?.chatId == newItem?.chatId &&
                currentItem?.messageRef?.timestamp == newItem?.messageRef?.timestamp
    }

    override fun onBrickAttach() {
        super.onBrickAttach()

        // Clears the previous binding's text, name and avatar, so stale data is not shown while
        // the new values load.
        messageText.text = null
        senderName = null
        avatarSubscription?.close()
        avatarSubscription = null

        val item = boundItem as GlobalSearchItem.Message

        Router.attach(
            itemView,
            Router("message", item.senderId)
        )

        // message timestamps are in microseconds
        val date = Date(item.messageRef.timestamp / 1000L)
        // For example, 1,700,000,000,000,000 µs becomes 1,700,000,000,000 ms.
        val timestamp = dateFormatter.formatDateForChatList(date)
        dateView.text = timestamp

        if (item.isOwn) {
            senderName = ownMessagePrefix
            updateMessageText()
        } else {
            // Collected in brickScope, so updates stop when the brick scope ends; each new name
            // rebuilds the message text.
            getUserInfoUseCase.observeUserInfo(item.senderId).onEach {
                senderName = it.name
                updateMessageText()
            }.launchIn(brickScope)
        }

        // Threads show the avatar of their parent chat.
        var chatId = ChatId.parse(item.chatId)
        if (chatId is ChatId.ThreadId) {
            chatId = chatId.parent()
        }
        avatarSubscription = chatObservable.subscribeAvatar(
            AvatarUrls.forChat(chatId.id),
            R.dimen.avatar_size_48,
            this
        ) as AvatarLoader.Subscription
    }
}
