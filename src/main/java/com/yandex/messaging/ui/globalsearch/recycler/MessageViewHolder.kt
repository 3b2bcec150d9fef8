/*
 * Binds one global-search message result to a row that shows the chat avatar and title, a
 * formatted date and the message text with an optional sender prefix. Each attach clears the
 * previous item's state, sets the date, then fills the sender name, either at once for own
 * messages or from each value the user-info flow emits. The name is what updateMessageText needs
 * to build the prefix and request spans. The avatar subscription and the span set are the only
 * resources held between calls; both are closed on recycle and replaced before reuse.
 */
package com.yandex.messaging.ui.globalsearch.recycler

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import displaychat.AvatarLoader
import displaychat.ChatItemView
import clicks.ClickListener
import com.yandex.bricks.BrickViewHolder
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.avatar.AvatarImageView
import com.yandex.messaging.internal.entities.ChatId
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.internal.search.GlobalSearchItem
import formatting.DateFormatter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import routing.Router
import ru.yandex.mobile.gasstations.R
import theme.ActivityDrawables
import disposable.Disposable
import java.util.Date

class MessageViewHolder(
    view: View,
    private val chatObservable: AvatarLoader,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val messageObservable: SpannableMessageObservable,
    clickListener: ClickListener
) : BrickViewHolder<GlobalSearchItem.MessageItem, Unit>(view), ChatItemView {
    /**
     * The views are looked up once per holder and reused for every item bound to it.
     */
    private val avatarView = view.findViewById<View>(R.id.global_search_message_avatar) as AvatarImageView
    private val titleView = view.findViewById<View>(R.id.global_search_message_title) as TextView
    private val messageText = view.findViewById<View>(R.id.global_search_message_text) as TextView
    private val dateView = view.findViewById<View>(R.id.global_search_message_date) as TextView
    private val primaryTextColor = ActivityDrawables.getColorFromAttr(view.context, R.attr.messagingCommonTextPrimaryColor)
    private val ownMessagePrefix = view.context.resources.getString(R.string.messenger_own_message_prefix)
    private val dateFormatter = DateFormatter()
    private var avatarSubscription: Disposable? = null
    /**
     * Holds the span set for the current text; it must be closed before the text is rebuilt, or
     * stale spans stay attached to the old editable.
     */
    private var spansSubscription: SpannableMessageObservable.SpannableSpanSet? = null
    /**
     * Stays null until the own-message prefix or the first user-info value arrives;
     * updateMessageText runs only after it is set.
     */
    private var senderName: String? = null

    init {
        view.setOnClickListener {
            // The key is read when the click happens, so the listener always reports the item
            // bound at that moment.
            clickListener.onItemClick(key as GlobalSearchItem.MessageItem)
        }
    }

    override fun onRecycled() {
        super.onRecycled()
        avatarSubscription?.close()
        avatarSubscription = null
        spansSubscription?.close()
        spansSubscription = null
    }

    /**
     * Receives the chat name and avatar because this holder is passed as the ChatItemView to
     * chatObservable.subscribe.
     */
    override fun setNameAndAvatar(name: String, avatar: Drawable) {
        avatarView.setImageDrawable(avatar)
        titleView.text = name
    }

    fun updateMessageText() {
        spansSubscription?.close()
        spansSubscription = null
        val item = key as GlobalSearchItem.MessageItem
        val isChannel = ChatNamespaces.isChannel(item.id)
        val isGroupChat = ChatNamespaces.isGroupChat(item.id)
        val isThread = ChatNamespaces.isThread(item.id)
        // In group chats the sender prefix is always shown; in channels and all other chats it is
        // shown only for own messages.
        val showPrefix = if (isGroupChat && !isChannel) {
            true
        } else item.isOwn

        // For example, an own message in a channel thread renders as the thread marker, then
        // ownMessagePrefix and ": ", then the text.
        val sb = SpannableStringBuilder()
        if (isThread) {
            sb.append("💬 ")
        }
        if (showPrefix) {
            sb.append(senderName).append(": ")
        }
        // The primary-color span covers only what has been appended so far, the marker and prefix,
        // because the message text is appended after it.
        sb.setSpan(ForegroundColorSpan(primaryTextColor), 0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.append(item.text)
        // EDITABLE is required so that editableText below is a mutable buffer that createSpans can
        // decorate.
        messageText.setText(sb, TextView.BufferType.EDITABLE)

        spansSubscription = messageObservable.createSpans(
            messageText.editableText,
            SpannableMessageObservable.defaultSpanCreator
        ) as SpannableMessageObservable.SpannableSpanSet
    }

    override fun isSameKey(prevKey: GlobalSearchItem.MessageItem, newKey: GlobalSearchItem.MessageItem): Boolean {
        // messages are the same if they belong to the same chat and they have the same message timestamp
        return prevKey.id == newKey.id &&
                prevKey.ref.timestamp == newKey.ref.timestamp
    }

    override fun onBrickAttach() {
        super.onBrickAttach()

        // The old text and name are cleared first so a reused row never shows the previous item's
        // content while the user info loads.
        messageText.text = null
        senderName = null
        avatarSubscription?.close()
        avatarSubscription = null

        val item = key as GlobalSearchItem.MessageItem

        Router.attach(
            itemView,
            Router("message", item.senderId)
        )

        // message timestamps are in microseconds
        val date = Date(item.ref.timestamp / 1000L)
        val timestamp = dateFormatter.format(date)
        dateView.text = timestamp

        if (item.isOwn) {
            senderName = ownMessagePrefix
            updateMessageText()
        } else {
            // Each emitted user info rebuilds the whole text, so a later name change replaces the
            // prefix.
            getUserInfoUseCase.getUserInfo(item.senderId).onEach {
                senderName = it.displayName
                updateMessageText()
            }.launchIn(brickScope())
        }

        var chatId = ChatId.parse(item.id)
        // A thread has no avatar of its own, so the request uses its parent chat's id.
        if (chatId is ChatId.ThreadId) {
            chatId = chatId.parent
        }
        avatarSubscription = chatObservable.subscribe(
            AvatarUrls.chatRequest(chatId.id),
            R.dimen.avatar_size_48,
            this
        )
    }
}
