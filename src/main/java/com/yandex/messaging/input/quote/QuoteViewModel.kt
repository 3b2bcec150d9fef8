/*
 * Drives the quote panel above the message input. setQuote stores a QuoteInfo and chooses a path.
 * A single message is requested through quoteObservable, and QuoteObserver turns the loaded
 * message into a Preview, with MessagePreviewFactory doing so for media types. Several messages
 * only subscribe to the chat avatar with a plural subtitle. showPreview draws any Preview onto
 * quotesView, or hides the panel for null, and reports each call to previewCallback. The quote
 * field and four subscription slots are the shared state, which clearSubscriptions, clearQuote and
 * onMessageUnavailable reset.
 */
package com.yandex.messaging.input.quote

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import displaychat.AvatarLoader
import display.DisplayUserObservable
import disposable.Disposable
import com.yandex.images.utils.ScaleMode
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.entities.DivMessageData
import com.yandex.messaging.internal.entities.FileMessageData
import com.yandex.messaging.internal.entities.GalleryMessageData
import com.yandex.messaging.internal.entities.ImageMessageData
import com.yandex.messaging.internal.entities.MediaMessageData
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.entities.PollMessageData
import com.yandex.messaging.internal.entities.StickerMessageData
import com.yandex.messaging.internal.entities.VoiceMessageData
import com.yandex.messaging.internal.images.MessengerImageUriHandler
import delegates.MutableDisposable
import java.io.File
import kotlin.math.min
import formatters.MessageTextFormatter
import listeners.AuthorAvatarListener
import listeners.ForwardedMessagesListener
import logging.ErrorLogger
import previews.PreviewImageCallback
import quoting.QuoteObservable
import extensions.getThemeColor
import di.Provider
import ru.yandex.mobile.gasstations.R

/**
 * The two Provider parameters are resolved with get() only when a subscription is made, not at
 * construction.
 */
class QuoteViewModel(
    private val context: Context,
    private val quotesView: QuoteView,
    private val quoteObservable: QuoteObservable,
    private val displayUserObservable: Provider<DisplayUserObservable>,
    private val displayChatObservable: Provider<AvatarLoader>,
    private val spannableMessageObservable: SpannableMessageObservable
) {
    /**
     * Each slot goes through the MutableDisposable delegate. clearSubscriptions assigns null to
     * all four, and the other methods replace a slot by assigning a new subscription.
     */
    private var userSubscribtion: Disposable? by MutableDisposable()
    private var messageSpannableSubscription: Disposable? by MutableDisposable()
    private var messageSubscription: Disposable? by MutableDisposable()
    private var manyMessagesSubscription: Disposable? by MutableDisposable()
    /**
     * Current quote, or null. getQuotedMessages and hasQuote derive everything from its
     * messageIds.
     */
    private var quote: QuoteInfo? = null

    init {
        quotesView.closeButton.setOnClickListener { clearQuote() }
        // previewCallback is declared after this block and is still null here, so this initial
        // hide notifies no callback.
        showPreview(null, true)
    }

    /**
     * Set from outside after construction. From then on, every showPreview call invokes it exactly
     * once.
     */
    var previewCallback: PreviewCallback? = null

    /**
     * Folds "no quote" and "quote with an empty id list" into null, so callers only ever get a
     * non-empty list. For example, a QuoteInfo with emptyList() yields null, and hasQuote is
     * false.
     */
    fun getQuotedMessages(): List<ServerMessageRef>? {
        val messageIds = quote?.messageIds
        return if (messageIds.isNullOrEmpty()) null else messageIds
    }

    fun getActiveQuote(): QuoteInfo? = if (hasQuote()) quote else null

    fun hasQuote(): Boolean = getQuotedMessages() != null

    /**
     * Title is shown only when non-blank. Text is written into the view before any subtype branch
     * may overwrite it.
     */
    open class Preview(
        val title: String,
        val text: String?
    )

    /**
     * count comes from previewSource() and is handed to PreviewImageCallback in the slot where
     * FilePreview passes fileSource.
     */
    class GalleryPreview(
        title: String,
        text: String?,
        var previewId: String?,
        val count: Int?
    ) : Preview(title, text)

    // mediaType: 0 - file, 1 - image, 2 - sticker, 3 - animated image
    class FilePreview(
        title: String,
        text: String?,
        val fileId: String?,
        val fileName: String?,
        val fileSource: Int?,
        val mediaType: Int
    ) : Preview(title, text)

    /**
     * For polls, text carries the poll title, which stays as the panel text because the poll
     * branch of showPreview does not overwrite it.
     */
    class PollPreview(title: String, text: String?)
        : Preview(title, text)

    /**
     * Visitor that maps each media message type to a Preview subtype, with author as the title of
     * every preview it builds.
     */
    class MessagePreviewFactory(
        private val resources: Resources,
        private val author: String
    ) : MediaMessageData.MessageHandler<Preview> {
        override fun handleImage(imageMessageData: ImageMessageData) =
            FilePreview(
                author, imageMessageData.text,
                imageMessageData.fileId, null,
                imageMessageData.fileSource,
                if (imageMessageData.animated) 3 else 1
            )

        /**
         * A div message makes handle throw here, so onMessageLoaded propagates the exception
         * instead of showing a preview.
         */
        override fun handleDiv(divMessageData: DivMessageData): Preview {
            throw IllegalArgumentException("DivMessageData is unsupported")
        }

        override fun handleGallery(galleryMessageData: GalleryMessageData) =
            GalleryPreview(author, galleryMessageData.text, galleryMessageData.previewId, galleryMessageData.previewSource())

        /**
         * Voice gets a plain Preview, so showPreview leaves the image container hidden and shows
         * only the formatted text.
         */
        override fun handleVoice(voiceMessageData: VoiceMessageData) =
            Preview(author, MessageTextFormatter.format(voiceMessageData, resources))

        /**
         * fileId is null, so showPreview takes the fileName branch and shows an extension icon
         * rather than loading an image.
         */
        override fun handleFile(fileMessageData: FileMessageData) =
            FilePreview(author, fileMessageData.text, null, fileMessageData.fileName, fileMessageData.fileSource, 0)

        /**
         * The sticker id goes into fileId with no fileName, which leads showPreview into the
         * image-loading branch.
         */
        override fun handleSticker(stickerMessageData: StickerMessageData) =
            FilePreview(
                author, stickerMessageData.text, stickerMessageData.id, null, null,
                2
            )

    }

    fun setQuote(quote: QuoteInfo?) {
        this.quote = quote
        // All slots are reset before the branch below assigns a new one, so no slot keeps a value
        // from the previous quote.
        clearSubscriptions()
        val messageIds = getQuotedMessages()
        if (messageIds == null) {
            showPreview(null, true)
        } else if (messageIds.size == 1) {
            // One id: the message is requested from its chat, and QuoteObserver receives either
            // the loaded data or the unavailable signal.
            getQuotedMessages()?.get(0)?.let {
                val request = ChatRequests.existing(it.chatId)
                val observer = QuoteObserver()
                messageSubscription = quoteObservable.messageSource
                    .subscribe(request, quoteObservable.QuoteMessageRequest(observer, it))
            }
        } else if (messageIds.size > 1) {
            getQuotedMessages()?.let {
                // The plural count is capped. With 1500 forwarded ids, 1000 is passed as both the
                // quantity and the format argument.
                val count = min(1000, it.size)
                val subtitle = context.resources.getQuantityString(
                    R.plurals.forward_messages_text, count, count
                )
                // getActiveQuote() is non-null here because messageIds was non-null, which means
                // hasQuote is true.
                val avatarListener = ForwardedMessagesListener(this, subtitle)
                manyMessagesSubscription = displayChatObservable.get()
                    .subscribe(ChatRequests.existing(getActiveQuote()!!.chatId), R.dimen.avatar_size_24, avatarListener)
            }
        } else {
            showPreview(null, true)
        }
    }

    /**
     * Hides the panel, resets subscriptions, then cancels any image load still held on the view
     * and drops it, so a late image cannot land on the hidden preview.
     */
    fun clearQuote() {
        quote = null
        showPreview(null, true)
        clearSubscriptions()
        clearSubscriptions()
        val view = quotesView
        val request = view.imageRequest
        if (request != null) {
            request.cancel()
            view.imageRequest = null
        }
    }

    /** The quoted message's author as the user knows them, in place of their id. */
    fun setAuthorName(name: String) {
        quotesView.title.text = name
    }

    /**
     * Public so the observer can also call it. It only touches the four slots and leaves quote and
     * the view untouched.
     */
    fun clearSubscriptions() {
        userSubscribtion = null
        messageSpannableSubscription = null
        messageSubscription = null
        manyMessagesSubscription = null
    }

    /**
     * The callback is notified before any view change. A non-null preview shows the stub, fills
     * title and text, then lets the subtype branch add an image. Null only hides the stub.
     */
    fun showPreview(preview: Preview?, enableTransition: Boolean) {
        previewCallback?.let {
            if (preview == null) it.onPreviewCleared() else it.onPreviewShown()
        }
        val view = quotesView
        if (preview != null) {
            view.container.stub.setVisibility(View.VISIBLE)
            if (preview.title.isNotBlank()) {
                view.title.visibility = View.VISIBLE
                view.title.text = preview.title
            } else {
                view.title.visibility = View.GONE
            }
            view.text.setText(preview.text, TextView.BufferType.EDITABLE)
            // These resets undo what the poll branch sets (circle background, tint, CENTER scale),
            // so a later image or file preview does not inherit them.
            view.imagePreview.background = null
            view.imagePreview.backgroundTintList = null
            view.imagePreview.scaleType = ImageView.ScaleType.CENTER_CROP
            view.imagePreviewContainer.visibility = View.GONE
            // A plain Preview matches no branch here and keeps the image container hidden.
            when (preview) {
                is FilePreview -> {
                    view.imagePreviewContainer.visibility = View.VISIBLE
                    var description = preview.fileName
                    // A file name wins: the icon is looked up by extension, for example "pdf" from
                    // "report.pdf", falling back to the blank file icon. The name then becomes the
                    // text.
                    if (description != null) {
                        val icon = view.fileIcons.iconFor(File(description).extension)
                        view.imagePreview.setImageResource(icon ?: R.drawable.msg_ic_file_blank)
                    } else if (preview.fileId != null) {
                        val layoutParams = view.imagePreview.layoutParams
                        val uri = MessengerImageUriHandler.createUri(preview.fileId)
                        // The old drawable is cleared before loading, so the previous preview's
                        // image is not visible while the new one loads.
                        view.imagePreview.setImageDrawable(null)
                        val request = view.imageManager.get().load(uri)
                            .width(layoutParams.width)
                            .height(layoutParams.height)
                            .scaleMode(ScaleMode.CENTER_CROP)
                        // The request is kept on the view so clearQuote can cancel it.
                        view.imageRequest = request
                        request?.into(
                            view.imagePreview,
                            PreviewImageCallback(view.imagePreview, preview.fileSource, view.previewStyle)
                        )
                        // The text becomes a label: mediaType 1 is image, 3 is gif, and any other
                        // value uses the sticker string.
                        val textRes = when (preview.mediaType) {
                            1 -> R.string.messenger_message_with_image
                            3 -> R.string.messenger_message_with_gif
                            else -> R.string.messenger_message_with_sticker
                        }
                        description = view.imagePreview.context.resources.getString(textRes)
                    } else {
                        // With neither a name nor an id, an error is reported and the text is
                        // emptied.
                        ErrorLogger.reportError()
                        description = ""
                    }
                    // This overwrites the preview text set earlier, so file and media previews
                    // show only the description.
                    view.text.setText(description, TextView.BufferType.EDITABLE)
                }
                is GalleryPreview -> {
                    view.imagePreviewContainer.visibility = View.VISIBLE
                    val layoutParams = view.imagePreview.layoutParams
                    val uri = MessengerImageUriHandler.createUri(preview.previewId)
                    view.imagePreview.setImageDrawable(null)
                    val request = view.imageManager.get().load(uri)
                        .width(layoutParams.width)
                        .height(layoutParams.height)
                        .scaleMode(ScaleMode.CENTER_CROP)
                    view.imageRequest = request
                    request?.into(
                        view.imagePreview,
                        PreviewImageCallback(view.imagePreview, preview.count, view.previewStyle)
                    )
                    // A gallery with blank text falls back to the generic gallery label.
                    if (preview.text.isNullOrBlank()) {
                        view.text.setText(R.string.messenger_message_with_gallery)
                    } else {
                        view.text.setText(preview.text, TextView.BufferType.EDITABLE)
                    }
                }
                is PollPreview -> {
                    view.imagePreviewContainer.visibility = View.VISIBLE
                    // Poll icon sits centered on a circle tinted with the theme's secondary
                    // background colour.
                    view.imagePreview.setBackgroundResource(R.drawable.msg_bg_circle)
                    val imagePreview: View = view.imagePreview
                    imagePreview.backgroundTintList = ColorStateList.valueOf(
                        imagePreview.context.getThemeColor(R.attr.messagingCommonBackgroundSecondaryColor)
                    )
                    view.imagePreview.scaleType = ImageView.ScaleType.CENTER
                    view.imagePreview.setImageResource(R.drawable.msg_ic_user_poll_18)
                }
            }
            // Transition only runs when something is shown. Hiding happens without it.
            if (enableTransition) {
                view.host.layout.transition.start()
            }
        } else {
            view.container.stub.setVisibility(View.GONE)
        }
    }

    interface PreviewCallback {
        fun onPreviewShown()
        fun onPreviewCleared()
    }

    enum class QuoteType {
        REPLY, FORWARD
    }

    class QuoteInfo(
        val chatId: String,
        val messageIds: List<ServerMessageRef>,
        val quoteType: QuoteType
    )

    /**
     * Inner class so it can reach quote, context, showPreview and the subscription slots of the
     * enclosing view model.
     */
    inner class QuoteObserver : QuoteObservable.Listener {
        /**
         * Always true, so every preview shown from a loaded message animates.
         */
        val enableTransition: Boolean = true

        /**
         * Same reset as clearQuote, except that a pending image request on the view is not
         * cancelled.
         */
        override fun onMessageUnavailable() {
            quote = null
            showPreview(null, true)
            clearSubscriptions()
        }

        /**
         * authorGuid becomes the title until setAuthorName replaces the title text.
         */
        override fun onMessageLoaded(messageData: MessageData, authorGuid: String) {
            val resources = context.resources
            val factory = MessagePreviewFactory(resources, authorGuid)
            if (messageData is MediaMessageData) {
                val preview: Preview = messageData.handle(factory)
                showPreview(preview, enableTransition)
                if (messageData is GalleryMessageData) {
                    // The previous span subscription is closed before a new one is created over
                    // the text view's current editable content.
                    messageSpannableSubscription?.close()
                    messageSpannableSubscription =
                        spannableMessageObservable.createSpans(
                            quotesView.text.editableText,
                            SpannableMessageObservable.defaultSpanCreator
                        )
                }
            } else if (messageData is PollMessageData) {
                val title = messageData.title
                val preview = com.yandex.messaging.input.quote.QuoteViewModel.PollPreview(
                    authorGuid,
                    title
                )
                showPreview(preview, enableTransition)
            } else {
                // Plain text path: the raw text is shown first, then replaced with the formatter's
                // output. Spans are then attached to that new editable.
                val str = messageData.text
                val builder = SpannableStringBuilder(str)
                val preview2: Preview =
                    com.yandex.messaging.input.quote.QuoteViewModel.Preview(authorGuid, str)
                showPreview(preview2, enableTransition)
                // Checks that showPreview left the container visible before the text is rewritten.
                ErrorLogger.checkEquals(View.VISIBLE, quotesView.container.getView().visibility)
                quotesView.text.setText(quotesView.textFormatter.format(builder), TextView.BufferType.EDITABLE)
                messageSpannableSubscription?.close()
                messageSpannableSubscription =
                    spannableMessageObservable.createSpans(
                        quotesView.text.editableText,
                        SpannableMessageObservable.defaultSpanCreator
                    )
            }
            // Runs for every loaded type that reaches this line, so the author avatar is
            // subscribed whatever the message kind.
            userSubscribtion =
                displayUserObservable.get().subscribe(authorGuid, R.dimen.avatar_size_24, AuthorAvatarListener(this@QuoteViewModel))
        }
    }
}
