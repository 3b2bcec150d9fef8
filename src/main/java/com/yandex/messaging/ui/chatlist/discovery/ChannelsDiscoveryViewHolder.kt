/*
 * Shows one discovered channel row in a chat list. bind reads the ChatKey item, fills the title
 * and description, sends row clicks to the chat timeline and join clicks to the recommended-chats
 * holder, and starts an avatar load that calls back into bindNameAndAvatar. Dependencies are
 * fetched from the brick's container each time they are used. chatData and the avatar subscription
 * are the state shared between bind and unbind. unbind clears chatData and closes the
 * subscription, so a recycled holder stops getting callbacks for its previous chat.
 */
package com.yandex.messaging.ui.chatlist.discovery

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import avatars.AvatarLoader
import avatars.ChatItemView
import com.yandex.messaging.internal.ChatInfo
import com.yandex.bricks.BrickViewHolder
import com.yandex.messaging.Analytics
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.ProfileRemovedDispatcher
import com.yandex.messaging.internal.avatar.AvatarImageView
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.metrica.MetricaEvents
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.timeline.TimelineParams
import formatting.TextFormatter
import logging.ErrorLogger
import recommendations.RecommendedChatsHolder
import ru.yandex.mobile.gasstations.R
import views.inflate

internal class ChannelsDiscoveryViewHolder(
    containerView: ViewGroup,
    private val textFormatter: TextFormatter,
) : BrickViewHolder(containerView.inflate(R.layout.msg_vh_chatlist_discovery_item)), ChatItemView {

    class Dependencies(
        val profileRemovedDispatcher: ProfileRemovedDispatcher,
        val analytics: Analytics,
        val chatObservable: AvatarLoader,
        router: Router,
        val recommendedChatsHolder: RecommendedChatsHolder,
    ) {

        /**
         * The router is a plain constructor parameter, so it lives on only through this lambda,
         * which wraps the source event and chat request in TimelineParams and opens the timeline.
         */
        val openChat: (MetricaEvent, ChatRequest) -> Unit = { source, chatRequest ->
            router.openTimeline(
                TimelineParams(
                    openSource = source,
                    chatRequest = chatRequest,
                )
            )
        }
    }

    /**
     * bind and areContentsTheSame read only chatData, so chatInfo plays no part in binding or in
     * diffing.
     */
    class ChatKey(val chatData: ChatData, val chatInfo: ChatInfo?)

    private val joinButton: View = itemView.findViewById(R.id.join_channel_button)
    private val descriptionView: TextView = itemView.findViewById(R.id.chat_list_item_content_text_view)
    private val avatarView: AvatarImageView = itemView.findViewById(R.id.chat_list_item_avatar_view)
    private val titleView: TextView = itemView.findViewById(R.id.chat_list_item_title_text_view)
    private val defaultTitle: String = itemView.resources.getString(R.string.chatlist_discovery_default_title)

    /**
     * Set in bind and cleared in unbind. The join listener reads it when the click happens, so a
     * click after unbind does nothing.
     */
    var chatData: ChatData? = null
    private var avatarSubscription: AvatarLoader.Subscription? = null

    override fun unbind() {
        super.unbind()

        chatData = null
        avatarSubscription?.close()
    }

    override fun bindNameAndAvatar(name: String, avatar: Drawable) {
        // An empty name from the avatar loader falls back to the default title, so "" shows
        // defaultTitle.
        titleView.text = name.ifEmpty { defaultTitle }
        avatarView.setImageDrawable(avatar)
    }

    /**
     * Both keys must be ChatKey or the casts throw. Only id, name and description are compared, so
     * a change to chatInfo alone counts as the same content.
     */
    override fun areContentsTheSame(prevKey: Any?, newKey: Any?): Boolean {
        prevKey as ChatKey
        newKey as ChatKey
        return prevKey.chatData.chatId == newKey.chatData.chatId
                && prevKey.chatData.name == newKey.chatData.name
                && prevKey.chatData.description == newKey.chatData.description
    }

    override fun bind() {
        super.bind()

        val chatData = (item as ChatKey).chatData
        this.chatData = chatData

        val chatName = (item as ChatKey).chatData.name
        // Both null and "" give the default title. A name such as "News" is shown as is.
        titleView.text = chatName?.ifEmpty { defaultTitle } ?: defaultTitle

        // A missing description is formatted as an empty string, which also clears any text left
        // from a previous bind.
        descriptionView.text = textFormatter.format((item as ChatKey).chatData.description ?: "")

        // One request is built from the chat id and used for both navigation and avatar loading.
        val imageUrl = AvatarUrls.existingChatRequest((item as ChatKey).chatData.chatId)
        itemView.setOnClickListener {
            dependencies<Dependencies>().openChat(
                MetricaEvents.openDiscoveredChat, imageUrl
            )
        }

        dependencies<Dependencies>().profileRemovedDispatcher.isProfileRemoved
        ErrorLogger.log()
        // The previous load is closed first so that a late callback for an older chat cannot
        // overwrite this row's avatar.
        avatarSubscription?.close()
        // No avatar load starts while the profile is removed, and the avatar view keeps whatever
        // drawable it had.
        if (!dependencies<Dependencies>().profileRemovedDispatcher.isProfileRemoved) {
            avatarSubscription = dependencies<Dependencies>().chatObservable.load(
                imageUrl,
                R.dimen.avatar_size_48,
                this
            )
        }
        joinButton.setOnClickListener {
            // Without bound data the click is ignored.
            val chatId = this.chatData?.chatId ?: return@setOnClickListener
            dependencies<Dependencies>().recommendedChatsHolder.joinChannel(chatId)
        }
    }

    private companion object {
        const val DEFAULT_INT = 0
    }
}
