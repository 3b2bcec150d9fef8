package com.yandex.messaging.internal.view.timeline

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import attach.AttachContainer
import chatview.ChatViewConfig
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.Analytics
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.chat.DeleteMessageUseCase
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.MessageMenuUseCase
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.authorized.userInfo
import com.yandex.messaging.internal.authorized.chat.ChatOutgoingMessageHandler
import com.yandex.messaging.internal.authorized.chat.ChatOutgoingMessageHandlerBuilder
import com.yandex.messaging.internal.entities.FileMessageData
import com.yandex.messaging.internal.entities.ImageMessageData
import com.yandex.messaging.internal.entities.ForwardMessageRef
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.entities.ReplyData
import com.yandex.messaging.internal.entities.TextMessageData
import com.yandex.messaging.internal.images.MessengerImageUriHandler
import com.yandex.messaging.internal.view.custom.ProgressIndicator
import com.yandex.messaging.input.bricks.writing.ChatInputAttachController
import com.yandex.messaging.input.bricks.writing.InputWritingModel
import com.yandex.messaging.input.preview.PanelUrlPreview
import com.yandex.messaging.input.quote.QuoteView
import com.yandex.messaging.input.quote.QuoteViewModel
import com.yandex.messaging.internal.entities.transport.HistoryMessage
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.actions.ChatActions
import com.yandex.messaging.internal.net.pinMessage
import com.yandex.messaging.internal.net.setMessageStarred
import com.yandex.messaging.internal.storage.messages.MessagesEntity
import com.yandex.messaging.internal.storage.pending.PendingMessageEntity
import com.yandex.messaging.internal.suspend.extensions.execute
import com.yandex.messaging.internal.urlpreview.GetUrlPreviewUseCase
import com.yandex.messaging.internal.view.attach.AttachInfo
import com.yandex.messaging.internal.view.chat.ChatPinnedMessageBrick
import com.yandex.messaging.internal.view.chat.ChatPinnedMessageObservable
import com.yandex.messaging.internal.view.messagemenu.MessageMenuComponent
import com.yandex.messaging.internal.view.messagemenu.MessageMenuController
import com.yandex.messaging.internal.view.messagemenu.MessageMenuReporter
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.imageviewer.ImageViewerArgs
import com.yandex.messaging.ui.imageviewer.ImageViewerInfo
import com.yandex.images.ImageManager
import display.DisplayUserObservable
import displaychat.AvatarLoader
import chatinfo.ChatInfoUseCase
import chooser.ReactionsAdapter
import timeline.GetChatInfoUseCase
import timeline.TimelineActions
import experiments.ExperimentConfig
import metrics.ChatTimelineLogger
import com.yandex.messaging.files.FileIcons
import quoting.QuoteObservable
import disposable.Disposable
import inputtext.InputTextController
import java.io.Closeable
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import preview.UrlPreviewParams
import ratelimit.GetRateLimitUseCase
import ru.yandex.mobile.gasstations.R
import sending.Sendable
import textformat.TextFormatter
import textformat.TextFormatterFactory
import outgoing.OutgoingMessage
import outgoing.OutgoingMessageCallback

/**
 * The chat's timeline: its messages as the cache keeps them from the server's history, oldest
 * first, and an input whose text, and each file attached (shown in a panel over the input until it is
 * sent or removed), waits in the cache until the chat's [ChatOutgoingMessageHandler] sends it. The history is
 * read again when a user signs in, after each message sent, and when a push of the chat arrives.
 * A long tap on a message opens its menu; the reactions that the chat's members gave show under it.
 * An image message shows its image, loaded from the messenger's file server; a tap on it opens it among the
 * chat's images, newest first, through [openImage].
 */
class ChatTimelineViewController(
    private val context: Context,
    private val chatRequest: ChatRequest,
    private val profile: Profile,
    /** Opens the image viewer on the images it is given. */
    private val openImage: (ImageViewerArgs) -> Unit = {},
    /** Asks the user for a file to send; the screen hands it to [attach]. */
    private val pickFile: () -> Unit = {},
) : Brick(), Sendable {

    private val urlPreviewUseCase = GetUrlPreviewUseCase(profile.dispatchers(), profile.userComponentHolder)

    private val adapter = MessagesAdapter(urlPreviewUseCase, { imageManager }, profile.fileUrl, ::showImage) { showMenu(it) }

    private val deleteMessageUseCase by lazy {
        DeleteMessageUseCase(ChatScopeBridge(ChatInfoUseCase(profile), profile), chatRequest, profile.dispatchers())
    }

    private val spannableMessageObservable by lazy { SpannableMessageObservable(GetUserInfoUseCase(cacheStorage)) }

    private val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().first()

    private val messageMenu by lazy {
        MessageMenuController(
            spannableMessageObservable, GetRateLimitUseCase(), this, MessageMenuUseCase(profile),
            chatRequest, TextFormatter(TextFormatterFactory.Config()), urlPreviewUseCase,
            MessageMenuComponent.Builder(
                activity,
                TimelineActions(TimelineActions.Actions({ profile.dispatchers().logicHandler }, profile) { withContext(Dispatchers.Main) { loadHistory() } }, chatRequest),
            ), MessageMenuReporter(Analytics()), ChatViewConfig(),
        )
    }

    private val recyclerView = RecyclerView(context).apply {
        id = R.id.chat_timeline_recycler
        layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        adapter = this@ChatTimelineViewController.adapter
    }

    private val clipboard = context.getSystemService(ClipboardManager::class.java)

    private val input = EditText(context).apply {
        id = R.id.chat_input_text
        setHint(R.string.messenger_input_hint)
    }

    private val sendButton = Button(context).apply {
        id = R.id.chat_input_send
        setText(R.string.messenger_send)
        setOnClickListener { send() }
    }

    private val attachButton = Button(context).apply {
        id = R.id.chat_input_attach
        setText(R.string.messenger_attach)
        setOnClickListener { pickFile() }
    }

    private val imageManager by lazy { ImageManager(context) }

    private val inputWritingModel = InputWritingModel()

    private val attachPanel = LayoutInflater.from(context).inflate(R.layout.msg_v_chat_input_panel, LinearLayout(context), false)

    private val attachController = ChatInputAttachController(
        { imageManager }, inputWritingModel, AttachContainer(attachPanel), InputTextController(input, sendButton, inputWritingModel),
    )

    private val quoteView = QuoteView(context, { imageManager }, TextFormatter(TextFormatterFactory.Config()))

    /** The message that the next one sent replies to, shown above the input. */
    private val quote by lazy {
        QuoteViewModel(
            context, quoteView, QuoteObservable(cacheStorage), { DisplayUserObservable(GetUserInfoUseCase(cacheStorage)) },
            { AvatarLoader(context, ChatInfoUseCase(profile)) }, spannableMessageObservable,
        )
    }

    /** The chat's pinned message, above the timeline while there is one. */
    private val pinnedMessageBrick = ChatPinnedMessageBrick(
        profile.actions(), activity, chatRequest, { imageManager }, GetChatInfoUseCase(ChatInfoUseCase(profile)), spannableMessageObservable,
        ChatPinnedMessageObservable(profile.pinnedMessageSource()), TextFormatter(TextFormatterFactory.Config()),
        ChatTimelineLogger(chatRequest.id()), FileIcons(), object : ExperimentConfig {},
    )

    private val pinnedMessageSlot = BrickSlotView(context)

    private val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(pinnedMessageSlot, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(recyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(quoteView.container.getView())
        addView(attachPanel)
        addView(LinearLayout(context).apply {
            addView(attachButton)
            addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(sendButton)
        })
    }

    init {
        // The panel starts hidden; its clear button drops the attached files.
        PanelUrlPreview(root, { imageManager }, attachController::hideAttachMessage)
        pinnedMessageBrick.attachTo(pinnedMessageSlot)
    }

    private var scope: CoroutineScope? = null
    private var user: UserComponent? = null
    private var outgoing: ChatOutgoingMessageHandler? = null
    private val sending = Mutex()
    /** One read of the cache shown at a time, so an earlier read never replaces a later one. */
    private val showing = Mutex()
    private val cacheStorage get() = profile.cacheStorage()
    private val subscriptions = ArrayList<Closeable>()
    private var pushes: Closeable? = null

    override fun getView(): ViewGroup = root

    override fun onBrickAttach() {
        val scope = MainScope().also { scope = it }
        profile.onChatOpened(chatRequest.id())
        scope.launch { showStored() }
        // A tap on the pinned message's bar scrolls the timeline to the message.
        subscriptions += profile.actions().subscribeFullPinnedMessage { chatId ->
            if (chatId == chatRequest.id()) scope.launch { scrollToPinnedMessage() }
        }
        subscriptions += profile.userComponentHolder.subscribe { component ->
            scope.launch {
                user = component
                outgoing = withContext(profile.dispatchers().logicDispatcher) {
                    ChatOutgoingMessageHandlerBuilder(context, profile, component).build(chatRequest.id())
                }
                pushes?.close()
                pushes = component.cloudMessageProcessor().subscribe { data ->
                    val chatId = data[PUSH_CHAT_ID]
                    if (chatId == null || chatId == chatRequest.id()) scope.launch { loadHistory() }
                }
                profile.coroutineScope().launch(Dispatchers.Main) { sendPending(component) }
            }
        }
    }

    override fun onBrickDetach() {
        profile.onChatClosed(chatRequest.id())
        subscriptions.forEach(Closeable::close)
        subscriptions.clear()
        pushes?.close()
        pushes = null
        scope?.cancel()
        scope = null
    }

    /**
     * Asks the server for the chat's history, stores what the server gives and shows the cache:
     * a history the server refuses leaves the cache as it is.
     */
    private suspend fun loadHistory() {
        val user = user ?: return
        val history = HistoryRequest().apply { chatId = chatRequest.id() }
            .execute(user.socketConnection(), Dispatchers.IO)
        val messages = history.chats?.firstOrNull()?.messages
        if (history.status == 0 && messages != null) {
            withContext(Dispatchers.IO) {
                store(messages)
                profile.pinnedMessageSource().store(history.chats!!.first())
            }
            messages.mapNotNull { it.serverMessage.serverMessageInfo.from?.userId }.toSet().forEach { storeSender(user, it) }
        }
        showStored()
    }

    /** Keeps the name of the sender [guid] that the cache has not got, once the server gives it, for a reply's quote to name its author. */
    private fun storeSender(user: UserComponent, guid: String) = scope?.launch {
        val users = cacheStorage.database.usersDao()
        if (withContext(Dispatchers.IO) { users.getDisplayName(guid) } != null) return@launch
        val sender = user.userInfo(guid) ?: return@launch
        withContext(Dispatchers.IO) { users.putUser(sender.guid, sender.displayName, 0) }
        showStored()
    }

    private suspend fun scrollToPinnedMessage() {
        val timestamp = withContext(Dispatchers.IO) {
            cacheStorage.database.run { pinnedMessagesDao().getPinnedMessageTimestamp(getChatInternalId(chatRequest.id())) }
        }
        val position = adapter.messages.indexOfFirst { it.ref.timestamp == timestamp }
        if (position >= 0) recyclerView.scrollToPosition(position)
    }

    private fun store(messages: Array<HistoryMessage>) {
        val dataAdapter = cacheStorage.moshi.get().adapter(TextMessageData::class.java)
        val database = cacheStorage.database
        val chatInternalId = database.getChatInternalId(chatRequest.id())
        database.transaction { db ->
            for (message in messages.map { it.serverMessage }) {
                val info = message.serverMessageInfo
                // An image is kept as one, for a reply's quote to show it; a file with its name, which its row shows.
                val image = message.clientMessage.plain?.image
                val file = message.clientMessage.plain?.file
                val data = (if (file != null) FileMessageData(file.name).apply { fileId = file.fileId }
                else if (image == null) TextMessageData(message.clientMessage.plain?.text?.text)
                else ImageMessageData(animated = image.animated, width = image.width, height = image.height, size = image.size, fileName = image.name)
                    .apply { fileId = image.fileId }).apply {
                    reactions = message.reactions
                    reactionsVersion = message.reactions?.version
                }
                // A reply keeps the message it quotes, as the cache holds it, beside its own text.
                val replyData = message.clientMessage.plain?.forwardedMessageRefs?.singleOrNull { it.chatId == chatRequest.id() }?.let { ref ->
                    db.messagesDao().getMessages(chatInternalId).firstOrNull { it.messageHistoryId == ref.timestamp }
                        ?.let { ReplyData(it.author, it.data?.let(dataAdapter::fromJson)?.text, ref.timestamp) }
                }
                db.messagesDao().insertMessage(
                    MessagesEntity(
                        null, chatInternalId, info.timestamp, 0, 0, db.nextInternalId(), 0,
                        message.clientMessage.plain?.payloadId, info.timestamp / MICROS_IN_SECOND,
                        info.from?.userId.orEmpty(), cacheStorage.moshi.get().adapter(MessageData::class.java).toJson(data), null,
                        replyData?.let { cacheStorage.moshi.get().adapter(ReplyData::class.java).toJson(it) }, 0, info.views,
                        info.forwardCount, null,
                    )
                )
            }
        }
    }

    /** Shows the chat's messages that the cache holds, then those still waiting to be sent. */
    private suspend fun showStored() = showing.withLock {
        adapter.messages = withContext(Dispatchers.IO) {
            val dataAdapter = cacheStorage.moshi.get().adapter(MessageData::class.java)
            val database = cacheStorage.database
            val replyAdapter = cacheStorage.moshi.get().adapter(ReplyData::class.java)
            val stored = database.messagesDao().getMessages(database.getChatInternalId(chatRequest.id())).map { stored ->
                val quote = stored.replyData?.let(replyAdapter::fromJson)?.let {
                    "${database.usersDao().getDisplayName(it.author) ?: it.author}: ${it.text.orEmpty()}"
                }
                val data = stored.data?.let(dataAdapter::fromJson)
                Row(data.rowText(), LocalMessageRef(stored.messageHistoryId, null), quote, data?.reactions?.reactions?.map { it.type to it.count }, data as? ImageMessageData, (data as? FileMessageData)?.fileId)
            }
            stored + database.pendingMessageDao().getMessagesForChat(chatRequest.id()).map { Row(it.messageData.rowText(), LocalMessageRef(0, it.messageId)) }
        }
        recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * The files attached, then the input's text with the message it replies to, wait in the cache
     * as pending messages, sent as soon as a user is signed in.
     */
    private fun send() {
        val text = input.text.toString().trim()
        val files = inputWritingModel.attachments
        if (text.isEmpty() && files.isEmpty()) return
        input.text = null
        attachController.hideAttachMessage()
        files.forEach { sendFile(it.uri) }
        if (text.isEmpty()) return
        val quoted = quote.getQuotedMessages()?.map { ForwardMessageRef(it.chatId, it.timestamp) }?.toTypedArray()
        quote.clearQuote()
        enqueue(TextMessageData(text), text, null, quoted)
    }

    /** Quotes the message [messageRef] above the input: the next message sent replies to it. */
    fun reply(messageRef: ServerMessageRef) =
        quote.setQuote(QuoteViewModel.QuoteInfo(chatRequest.id(), listOf(messageRef), QuoteViewModel.QuoteType.REPLY))

    /** Attaches the file at [uri] to the message being written (its size is read when it is uploaded). */
    fun attach(uri: Uri) = attachController.addAttachMessage(listOf(AttachInfo.of(context, uri, 0)))

    /** Sends the file at [uri] to the chat, uploaded once a user is signed in. */
    private fun sendFile(uri: Uri) = enqueue(FileMessageData(uri.lastPathSegment), null, arrayOf(uri.toString()), null)

    private fun enqueue(data: MessageData, text: String?, attachmentIds: Array<String>?, quoted: Array<ForwardMessageRef>?) {
        val message = PendingMessageEntity(
            0, chatRequest.id(), UUID.randomUUID().toString(), 0, System.currentTimeMillis().toDouble(),
            data, text, attachmentIds, null, null, null, null, false, CHAT_SOURCE, quoted, false,
        )
        // Kept and sent in the profile's scope, not the screen's: a message sent just before the chat is left
        // still reaches the server, and leaves the queue once the server has it.
        profile.coroutineScope().launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { cacheStorage.database.pendingMessageDao().insertMessageWithChatRequest(chatRequest, message) }
            showStored()
            user?.let { sendPending(it) }
        }
    }

    /** Sends the chat's pending messages through the chat's handler, oldest first, then reads the history again. */
    private suspend fun sendPending(user: UserComponent) = sending.withLock {
        val handler = outgoing ?: return@withLock
        val pendingMessages = cacheStorage.database.pendingMessageDao()
        for (pending in withContext(Dispatchers.IO) { pendingMessages.getMessagesForChat(chatRequest.id()) }) {
            val message = OutgoingMessage(
                pending.messageId, pending.messageData, pending.forwardedMessages, attachments = pending.toOutgoingAttachments()?.toList(),
            )
            val sent = withContext(profile.dispatchers().logicDispatcher) {
                suspendCancellableCoroutine { continuation ->
                    lateinit var call: com.yandex.messaging.Cancelable
                    call = handler.sendMessage(message, object : OutgoingMessageCallback {
                        override fun onSent() = continuation.resume(true)

                        override fun onError() {
                            // The copy that the cache shows while it is sent goes.
                            call.cancel()
                            continuation.resume(false)
                        }
                    })
                }
            }
            withContext(Dispatchers.IO) { pendingMessages.deleteMessage(pending.messageId) }
            if (!sent) {
                // Refused: a text goes back to the input to be sent again, unless a new draft is there;
                // the later ones stay pending.
                showStored()
                if (pending.messageData is TextMessageData && input.text.isNullOrBlank()) input.setText(pending.text())
                break
            }
        }
        loadHistory()
    }

    private fun PendingMessageEntity.text() = (messageData as? TextMessageData)?.text.orEmpty()

    /** A message's text; a file's message reads as the file's name, as the chat's pinned message shows it. */
    private fun MessageData?.rowText() = (this as? FileMessageData)?.fileName ?: this?.text.orEmpty()

    private fun showMenu(row: Row) = messageMenu.showMenu(
        MenuCallback(row), row.text, row.ref, canCopy = true, canShare = false, canSelect = false,
        isDownloadable = row.fileId != null, hasHideAction = false, canRevote = false,
    )

    private fun showImage(row: Row) {
        val images = adapter.messages.filter { it.image != null }.reversed().map { ImageViewerInfo.fromImage(it.ref, it.image!!, null, null) }
        openImage(ImageViewerArgs.create(chatRequest.id(), images.first { it.messageRef == row.ref }, images))
    }

    /** Runs a call of the signed-in user, then shows the cache again. */
    private fun act(call: suspend (UserComponent) -> Unit) {
        val user = user ?: return
        scope?.launch {
            call(user)
            showStored()
        }
    }

    /** What the menu of a message does; the actions that the menu does not offer here do nothing. */
    private inner class MenuCallback(private val row: Row) : MessageMenuController.MenuCallback {
        override fun onCopy() = clipboard.setPrimaryClip(ClipData.newPlainText(null, row.text))

        /** Once the server pinned the message, its history gives the chat's pinned message for the bar above the timeline. */
        override fun onPin(messageRef: ServerMessageRef) = act {
            it.authorizedApiCalls().pinMessage(messageRef)
            loadHistory()
        }

        override fun onStarred(starred: Boolean) =
            act { it.authorizedApiCalls().setMessageStarred(ServerMessageRef(chatRequest.id(), row.ref.timestamp), starred) }

        /** The server deletes the message for everyone (unpinning it); once it has, the cache forgets it. */
        override fun onDelete(sendable: Sendable?, messageRef: ServerMessageRef) = act {
            deleteMessageUseCase.execute(messageRef)
            loadHistory()
        }

        /** A file's message is saved to the device's downloads, as the media browser saves it. */
        override fun onDownload() = row.fileId?.let(ChatActions(profile, activity)::saveFile) ?: Unit
        override fun onHide() = Unit
        override fun onShare() = Unit
        override fun onSelect() = Unit
        override fun onEdit(messageRef: ServerMessageRef) = Unit
        override fun onForward(messageRef: ServerMessageRef) = Unit
        override fun onShowThread(messageRef: ServerMessageRef) = Unit
        override fun onReply(messageRef: ServerMessageRef) = reply(messageRef)

        override fun onCancel(messageRef: LocalMessageRef) = Unit
        override fun onCopyLink(link: String) = Unit
        override fun onBlockAuthor(author: String) = Unit
        override fun onReport(messageRef: LocalMessageRef, isChannel: Boolean) = Unit
        override fun onRetry(messageRef: LocalMessageRef) = Unit
        override fun onReplyInThread(messageRef: ServerMessageRef) = Unit
        override fun onRevote() = Unit
    }

    /** A message shown: its text, the message as this device knows it, what it quotes, its reactions (type and count), its image and its file's id. */
    private class Row(val text: String, val ref: LocalMessageRef, val quote: String? = null, val reactions: List<Pair<Int, Int>>? = null, val image: ImageMessageData? = null, val fileId: String? = null)

    /**
     * The messages, each with the preview of its first link under it, once the server gives one; an image message's
     * row (its view type the layout of its image) shows the image, from the file server [fileUrl], in place of its text.
     */
    private class MessagesAdapter(
        private val urlPreviewUseCase: GetUrlPreviewUseCase,
        private val imageManager: () -> ImageManager,
        private val fileUrl: String,
        private val onImageTap: (Row) -> Unit,
        private val onLongTap: (Row) -> Unit,
    ) : RecyclerView.Adapter<MessagesAdapter.Holder>() {
        class Holder(
            root: LinearLayout, val quote: TextView, val text: TextView, val preview: TextView, val reactions: TextView,
            val image: ImageView? = null, val imageLoader: MessageImageLoader? = null,
        ) : RecyclerView.ViewHolder(root) {
            var previewLoad: Disposable? = null
        }

        var messages: List<Row> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = messages.size

        override fun getItemViewType(position: Int) = if (messages[position].image == null) 0 else R.layout.msg_vh_chat_image_item

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val quote = TextView(parent.context).apply { id = R.id.chat_timeline_quote }
            val text = TextView(parent.context).apply { gravity = Gravity.START }
            val preview = TextView(parent.context).apply { id = R.id.chat_timeline_url_preview }
            val reactions = TextView(parent.context).apply { id = R.id.chat_timeline_reactions }
            val root = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(quote)
                addView(text)
                addView(preview)
                addView(reactions)
            }
            if (viewType != R.layout.msg_vh_chat_image_item) return Holder(root, quote, text, preview, reactions)
            text.visibility = View.GONE
            val item = LayoutInflater.from(parent.context).inflate(viewType, root, false)
            root.addView(item, 1)
            // As the first commit's image row (BaseImageMessageViewHolder) loads it, rounded.
            val image = item.findViewById<ImageView>(R.id.dialog_item_image)
            val loader = MessageImageLoader(
                image, item.findViewById<ProgressIndicator>(R.id.progress_indicator), imageManager(), Analytics(), object : ExperimentConfig {},
                { false }, rounded = true, fileUrl,
            )
            return Holder(root, quote, text, preview, reactions, image, loader)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = messages[position]
            holder.quote.text = row.quote
            holder.quote.visibility = if (row.quote == null) View.GONE else View.VISIBLE
            holder.text.text = row.text
            holder.reactions.text = row.reactions.orEmpty().joinToString("  ") { (type, count) -> ReactionsAdapter.reactionText(holder.reactions, type, count) }
            holder.reactions.visibility = if (row.reactions.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.preview.visibility = View.GONE
            holder.previewLoad?.close()
            holder.previewLoad = urlPreviewUseCase.perform(UrlPreviewParams(row.text)) { preview ->
                holder.preview.text = listOfNotNull(preview.title, preview.description).joinToString("\n")
                holder.preview.visibility = if (holder.preview.text.isEmpty()) View.GONE else View.VISIBLE
            }
            holder.itemView.setOnClickListener(if (row.image == null) null else View.OnClickListener { onImageTap(row) })
            holder.itemView.isClickable = row.image != null
            // An image row has no text to hold: the row itself opens the menu.
            (if (holder.image == null) holder.text else holder.itemView).setOnLongClickListener {
                onLongTap(row)
                true
            }
            row.image?.let { image ->
                val max = holder.image!!.maxWidth
                holder.imageLoader!!.load(
                    MessageImageLoader.ImageRequest.forImage(
                        MessengerImageUriHandler.createUri(image.fileId).toString(), minOf(image.width ?: max, max),
                        minOf(image.height ?: max, max), null, null, true,
                    ),
                    false,
                )
            }
        }
    }

    companion object {
        /** The push data key naming the chat that the push is about. */
        const val PUSH_CHAT_ID = "chat_id"

        private const val MICROS_IN_SECOND = 1_000_000.0

        /** Where the pending messages of this screen come from. */
        private const val CHAT_SOURCE = "chat"
    }
}
