/*
 * Shows the chat's pinned message as a clickable bar with a preview text, an optional thumbnail or
 * icon, and an unpin button. onCreate subscribes to chat info and to the pinned-message source.
 * Each pinned update cancels any pending image load and dispatches the content to
 * PinnedMessageHandler, which fills the text and image views and returns whether the message may
 * be shown. updateVisibility then combines the kept message with the chat info to show or hide the
 * bar and the unpin button. onDestroy closes the pinned subscription, the span set and any image
 * load.
 */
package com.yandex.messaging.internal.view.chat

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import chatrights.ChatRights
import com.yandex.bricks.Brick
import com.yandex.images.ImageCreator
import com.yandex.images.ImageManager
import com.yandex.images.utils.ScaleMode
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.internal.authorized.PinnedMessageSource
import com.yandex.messaging.internal.entities.DivMessageData
import com.yandex.messaging.internal.entities.FileMessageData
import com.yandex.messaging.internal.entities.GalleryMessageData
import com.yandex.messaging.internal.entities.ImageMessageData
import com.yandex.messaging.internal.entities.MediaMessageData
import com.yandex.messaging.internal.entities.PollMessageData
import com.yandex.messaging.internal.entities.RemovedMessageData
import com.yandex.messaging.internal.entities.StickerMessageData
import com.yandex.messaging.internal.entities.TechBaseMessage
import com.yandex.messaging.internal.entities.UnsupportedMessageData
import com.yandex.messaging.internal.entities.VoiceMessageData
import com.yandex.messaging.internal.images.MessengerImageUriHandler
import com.yandex.messaging.internal.storage.chats.ChatRightsFlag
import dagger.Lazy
import experiments.ExperimentConfig
import com.yandex.messaging.files.FileIcons
import files.mimeType
import textformat.TextFormatter
import holders.DataHolder
import previews.PreviewImageCallback as AttachImageCallback
import java.util.Date
import metrics.ChatTimelineLogger
import rightsutil.fromMask
import ru.yandex.mobile.gasstations.R
import themes.resolveColorAttr
import timeline.DataWrapper
import timeline.GetChatInfoUseCase
import timeline.MessageContent
import timeline.MessageDataHandler
import formatters.MessageTextFormatter

class ChatPinnedMessageBrick(
    private val actions: Actions,
    private val activity: Activity,
    private val chatRequest: ChatRequest,
    private val imageManagerLazy: Lazy<ImageManager>,
    private val getChatInfoUseCase: GetChatInfoUseCase,
    private val messageObservable: SpannableMessageObservable,
    private val chatPinnedMessageObservable: ChatPinnedMessageObservable,
    private val textFormatter: TextFormatter,
    private val chatTimelineLogger: ChatTimelineLogger,
    private val fileIcons: FileIcons,
    private val experimentConfig: ExperimentConfig
) : Brick(), ChatPinnedMessageObservable.Listener {
    /**
     * Resolved from the Dagger Lazy only on first use, which happens only when a thumbnail is
     * bound.
     */
    private val imageManager by lazy { imageManagerLazy.get() }
    /**
     * The latest image request, kept so it can be cancelled when a new pinned message arrives or
     * the brick is destroyed; otherwise a late load could draw an old thumbnail.
     */
    private var imageLoadTask: ImageCreator? = null

    private var pinnedSubscription: PinnedMessageSource.Subscription? = null
    private var initialized = true
    private var chatInfo: ChatInfo? = null
    /**
     * Holds the pinned message only when the handler judged it visible; null hides the bar and
     * makes unpin clicks do nothing.
     */
    private var pinnedMessage: DataHolder<MessageContent>? = null

    private val rootView = inflate<View>(
        activity,
        R.layout.msg_b_pinned_message
    ).apply {
        // The unpin button has its own listener, so this one handles taps on the rest of the bar
        // and opens the full pinned message for this chat.
        setOnClickListener {
            actions.displayFullPinnedMessage(chatRequest.chatId())
        }
    }

    private val unpinButton = rootView.findViewById<View>(R.id.unpin_button).apply {
        setOnClickListener {
            // Unpin is requested only when a message is stored, but the click is logged either
            // way.
            pinnedMessage?.let { message ->
                actions.unpinMessage(chatRequest, message)
            }
            chatTimelineLogger.onUnpinMessageClick()
        }
    }
    private val pinnedImage = rootView.findViewById<View>(R.id.pinned_image) as ImageView
    private val pinnedMessageText = rootView.findViewById<View>(
        R.id.pinned_message_text
    ) as TextView
    /**
     * Span set attached to the text view's editable buffer for plain-text messages; closed before
     * each rebind and in onDestroy.
     */
    private var textSubscription: SpannableMessageObservable.SpannableSpanSet? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Chat info changes feed updateChatInfo, which rechecks both bar visibility and the unpin
        // right.
        getChatInfoUseCase.subscribe(brickScope, chatRequest, this::updateChatInfo)
        // The result is cast so onDestroy can close it; a subscription of another type would throw
        // ClassCastException here.
        pinnedSubscription = chatPinnedMessageObservable.pinnedMessageSource.subscribe(
            chatRequest,
            ChatPinnedMessageObservable.ListenerWrapper(this)
        ) as PinnedMessageSource.Subscription
    }

    override fun getView() = rootView

    override fun onDestroy() {
        super.onDestroy()
        pinnedSubscription?.close()
        pinnedSubscription = null
        imageLoadTask?.cancel()
        imageLoadTask = null
        textSubscription?.close()
        textSubscription = null
    }

    private fun updateChatInfo(newChatInfo: ChatInfo) {
        chatInfo = newChatInfo
        updateVisibility()
    }

    private fun updateVisibility() {
        // Chat info and the pinned message arrive independently and in any order, so both
        // updateChatInfo and onPinnedMessageChanged call this to recombine them.
        val hasPinnedMessage = pinnedMessage != null && initialized
        if (hasPinnedMessage) {
            val chatInfo = this.chatInfo
            // Until chat info arrives canPin is false. A rights mask without PinMessage still
            // shows the button when isAdmin is true. INVISIBLE keeps the button's space in the
            // layout, where GONE would not.
            val canPin = chatInfo?.let {
                ChatRights.fromMask(chatInfo.rights)
                    .has(ChatRightsFlag.PinMessage) || chatInfo.isAdmin
            } ?: false
            unpinButton.visibility = if (canPin) View.VISIBLE else View.INVISIBLE
            rootView.visibility = View.VISIBLE
        } else {
            rootView.visibility = View.GONE
        }
    }

    override fun onPinnedMessageChanged(pinnedMessage: DataHolder<MessageContent>?) {
        // A null update skips the cancel and the handler and just hides the bar. For a non-null
        // one the old image load is cancelled first, then the content is dispatched. Dispatch
        // binds the views as a side effect, and its Boolean result decides whether the message is
        // kept. For example, a message hidden by moderation still has its text bound, but
        // pinnedState becomes null and the bar is hidden.
        val pinnedState = pinnedMessage?.also {
            imageLoadTask?.cancel()
            imageLoadTask = null
        }?.let {
            val visible = it.data.dispatch(PinnedMessageHandler()) as Boolean
            it.takeIf { visible }
        }
        this.pinnedMessage = pinnedState
        updateVisibility()
    }

    /**
     * Every callback yields a Boolean, which the cast in onPinnedMessageChanged relies on. Wrapped
     * messages yield true unless hidden by moderation. Unsupported, date-marker, technical and
     * removed items yield false, so they never show in the bar.
     */
    private inner class PinnedMessageHandler : MessageDataHandler {
        override fun handleDataWrapper(dataWrapper: DataWrapper, isContinuation: Boolean): Any {
            return handleMessage(dataWrapper, isContinuation)
        }

        private fun handleMessage(dataWrapper: DataWrapper, isContinuation: Boolean): Boolean {
            val data = dataWrapper.data
            // Closed before any branch runs, since only the plain-text branch creates a new span
            // set.
            textSubscription?.close()
            textSubscription = null
            when {
                // Forwarded messages show a fixed label and no image, whatever their content type.
                dataWrapper.isForwarded -> {
                    pinnedImage.visibility = View.GONE
                    pinnedMessageText.setText(R.string.messenger_forwarder_messages_text)
                }
                data is MediaMessageData -> {
                    // Media subtypes go to MediaMessageHandler, which sets both the text and the
                    // image view.
                    data.handle(MediaMessageHandler())
                }
                data is PollMessageData -> {
                    // Polls show their title next to a poll icon on a circle background tinted
                    // with the secondary background color.
                    pinnedMessageText.setText(data.title, TextView.BufferType.EDITABLE)
                    bindIcon(
                        imageView = pinnedImage,
                        iconRes = R.drawable.msg_ic_user_poll_18,
                        bgColorRes = R.drawable.msg_bg_circle,
                        tint = rootView.context.resolveColorAttr(R.attr.messagingCommonBackgroundSecondaryColor)
                    )
                }
                else -> {
                    pinnedImage.visibility = View.GONE

                    textSubscription?.close()
                    textSubscription = null
                    // Null text becomes an empty string. The text is set as EDITABLE so that
                    // editableText below returns that same buffer for createSpans to decorate.
                    pinnedMessageText.setText(
                        textFormatter.formatPlain(data.text ?: ""),
                        TextView.BufferType.EDITABLE
                    )
                    textSubscription = messageObservable.createSpans(
                        pinnedMessageText.editableText,
                        SpannableMessageObservable.defaultSpanCreator
                    ) as SpannableMessageObservable.SpannableSpanSet
                }
            }

            // Checked after binding, so the views are updated even when the result hides the bar.
            return !data.hiddenByModeration
        }

        override fun onUnsupportedMessage(
            timestamp: Date,
            text: String,
            unsupportedMessageData: UnsupportedMessageData
        ) = false

        override fun onDateMarker(date: Date) = false

        override fun onTechBaseMessage(
            timestamp: Date,
            techBaseMessage: TechBaseMessage,
            chatId: String,
            isWaitingForData: Boolean
        ) = false

        override fun onRemovedMessage(timestamp: Date, data: RemovedMessageData) = false
    }

    private inner class MediaMessageHandler : MediaMessageData.MessageHandler<Any?> {
        private val resources = activity.resources
        /**
         * Galleries bind their preview id and preview source; a null id hides the image view in
         * bindPinnedImage.
         */
        override fun handleGallery(galleryMessageData: GalleryMessageData): Any? {
            pinnedMessageText.setText(
                MessageTextFormatter.formatMessage(galleryMessageData, resources),
                TextView.BufferType.EDITABLE
            )
            bindPinnedImage(pinnedImage, galleryMessageData.previewId, galleryMessageData.previewSource())
            return Unit
        }

        override fun handleImage(imageMessageData: ImageMessageData): Any? {
            pinnedMessageText.setText(
                MessageTextFormatter.formatMessage(imageMessageData, resources),
                TextView.BufferType.EDITABLE
            )
            bindPinnedImage(pinnedImage, imageMessageData.fileId, imageMessageData.fileSource)
            return Unit
        }

        override fun handleSticker(stickerMessageData: StickerMessageData): Any? {
            pinnedMessageText.setText(
                MessageTextFormatter.formatMessage(stickerMessageData, resources),
                TextView.BufferType.EDITABLE
            )
            // Stickers load by their id and pass no file source to the preview callback.
            bindPinnedImage(pinnedImage, stickerMessageData.id, fileSource = null)
            return Unit
        }

        override fun handleVoice(voiceMessageData: VoiceMessageData): Any? {
            pinnedMessageText.setText(
                MessageTextFormatter.formatMessage(voiceMessageData, resources),
                TextView.BufferType.EDITABLE
            )
            // Voice messages show only their formatted description, with no thumbnail.
            pinnedImage.visibility = View.GONE
            return Unit
        }

        override fun handleFile(fileMessageData: FileMessageData): Any? {
            val mimetype = fileMessageData.mimeType()
            // A mime type with no known icon falls back to the blank file icon below.
            val iconResourceId = fileIcons.getIcon(mimetype)
            bindIcon(
                pinnedImage,
                iconRes = iconResourceId ?: R.drawable.msg_ic_file_blank,
                scaleType = ImageView.ScaleType.FIT_CENTER
            )
            pinnedMessageText.setText(fileMessageData.fileName, TextView.BufferType.EDITABLE)
            return Unit
        }

        override fun handleDiv(divMessageData: DivMessageData): Any? {
            val passedText = divMessageData.text
            // Null or empty div text falls back to the generic formatted description of the
            // message.
            val text = if (passedText.isNullOrEmpty()) {
                MessageTextFormatter.formatMessage(divMessageData, resources)
            } else {
                textFormatter.formatPlain(passedText)
            }
            pinnedMessageText.setText(text, TextView.BufferType.EDITABLE)
            pinnedImage.visibility = View.GONE
            return Unit
        }
    }

    private fun bindPinnedImage(
        imageView: ImageView,
        imageId: String?,
        fileSource: Int?
    ) {
        // A null id hides the view and starts no load; onPinnedMessageChanged has already
        // cancelled and cleared the previous task.
        if (imageId == null) {
            imageView.visibility = View.GONE
            return
        } else {
            imageView.visibility = View.VISIBLE
        }
        // Clears any icon, circle background and scale type left by bindIcon for an earlier
        // message.
        imageView.setImageDrawable(null)
        imageView.background = null
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        // The same dimension is used for width and height, so the request is a square crop.
        val previewSize = activity.resources
            .getDimensionPixelSize(R.dimen.chat_pinned_message_image_size)
        val uri = MessengerImageUriHandler.createUri(imageId)

        val callback = AttachImageCallback(imageView, fileSource, experimentConfig)
        val imageCreator = imageManager.load(uri)
            .width(previewSize)
            .height(previewSize)
            .scaleMode(ScaleMode.CENTER_CROP)
        imageCreator.into(imageView, callback)
        // Stored so the next pinned message or onDestroy can cancel it.
        imageLoadTask = imageCreator
    }

    private fun bindIcon(
        imageView: ImageView,
        @DrawableRes iconRes: Int,
        @DrawableRes bgColorRes: Int? = null,
        @ColorInt tint: Int? = null,
        scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER
    ) {
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(iconRes)
        imageView.scaleType = scaleType

        // A null bgColorRes or tint clears the background and tint. A file icon shown after a poll
        // icon therefore has no leftover circle.
        imageView.background = bgColorRes?.let {
            ResourcesCompat.getDrawable(activity.resources, it, activity.theme)
        }
        imageView.backgroundTintList = tint?.let { ColorStateList.valueOf(it) }
    }
}
