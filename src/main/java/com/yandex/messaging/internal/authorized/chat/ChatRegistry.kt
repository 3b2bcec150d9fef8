package com.yandex.messaging.internal.authorized.chat

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.SendAction
import com.yandex.messaging.chat.DeleteMessageUseCase
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.MessageMenuUseCase
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.awaitUserComponent
import com.yandex.messaging.internal.entities.GetMediaMessagesParams
import com.yandex.messaging.internal.entities.MediaFileMessageData
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.entities.message.PlainMessage
import com.yandex.messaging.internal.net.getMediaMessages
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.paging.chat.RequestMessageType
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.imageviewer.ImageViewerMessageActions
import com.yandex.messaging.ui.sharing.SharingData
import disposable.Disposable
import com.yandex.messaging.internal.net.SuccessResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.yandex.messaging.internal.actions.ChatActions

/**
 * One chat's messages as the image viewer acts on them: what may be done with each ([actionsProvider]) and the files
 * that the cache keeps for them ([messageFiles]). [onDeleted] is told of each message deleted.
 */
class ChatRegistry(
    private val chatRequest: ChatRequest,
    private val activity: Activity,
    private val router: Router,
    private val profile: Profile,
    private val onDeleted: (LocalMessageRef) -> Unit,
) {
    private val scope = MainScope()

    init {
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(destroyed: Activity) {
                if (destroyed !== activity) return
                scope.cancel()
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }

            override fun onActivityCreated(created: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(started: Activity) = Unit
            override fun onActivityResumed(resumed: Activity) = Unit
            override fun onActivityPaused(paused: Activity) = Unit
            override fun onActivityStopped(stopped: Activity) = Unit
            override fun onActivitySaveInstanceState(saved: Activity, outState: Bundle) = Unit
        })
    }

    fun actionsProvider() = ActionsProvider()

    fun messageFiles() = MessageFiles()

    /** Makes the registry of a chat. */
    class Factory(private val activity: Activity, private val router: Router, private val profile: Profile, private val onDeleted: (LocalMessageRef) -> Unit) {
        fun create(chatRequest: ChatRequest) = ChatRegistry(chatRequest, activity, router, profile, onDeleted)
    }

    /**
     * What may be done with a message: each action is offered while it is set. Delete and reply are offered only once
     * the message's [menuState] (its author, the user's rights in the chat) lets the user, as the message's menu does.
     */
    class MessageActions(
        var shareAction: (() -> Unit)?,
        var forwardAction: (() -> Unit)?,
        var deleteAction: (() -> Unit)?,
        var replyAction: (() -> Unit)?,
        var saveAction: (() -> Unit)?,
        var displayMode: ImageViewerMessageActions.DisplayMode,
        val menuState: ((MessageMenuUseCase.MenuState) -> Unit) -> Disposable,
    )

    inner class ActionsProvider {
        /** The actions of the message [ref]; those on its image read the image from the server first. */
        fun actionsFor(ref: LocalMessageRef) = MessageActions(
            shareAction = { withImage(ref) { share(it) } },
            forwardAction = { withImage(ref) { forward(it) } },
            deleteAction = { delete(ref) },
            replyAction = { router.replyTo(chatRequest.id(), ServerMessageRef(chatRequest.id(), ref.timestamp)) },
            saveAction = { withImage(ref) { ChatActions(profile, activity).saveFile(checkNotNull(it.fileId)) } },
            displayMode = ImageViewerMessageActions.DisplayMode.SHOWN,
            menuState = { callback -> MessageMenuUseCase(profile).subscribe(MessageMenuUseCase.Args(chatRequest, ref), callback) },
        )
    }

    inner class MessageFiles {
        /** The id of the file of the message [ref] as the cache keeps it, or null where it keeps none. */
        fun fileIdOf(ref: LocalMessageRef): String? = runBlocking(Dispatchers.IO) {
            val database = profile.cacheStorage().database
            database.messagesDao().getMessages(database.getChatInternalId(chatRequest.id())).firstOrNull { it.messageHistoryId == ref.timestamp }
                ?.data?.let { profile.cacheStorage().moshi.get().adapter(MessageData::class.java).fromJson(it) }
                .let { (it as? MediaFileMessageData)?.fileId }
        }
    }

    /** Runs [action] on the image of the message [ref], once the server gives it; nothing where it has none. */
    private fun withImage(ref: LocalMessageRef, action: (PlainMessage.Image) -> Unit) {
        scope.launch {
            val api = profile.userComponentHolder.awaitUserComponent().authorizedApiCalls()
            val params = GetMediaMessagesParams(chatRequest.id(), ref.timestamp, 1, 0, arrayOf(RequestMessageType.IMAGE), null)
            val message = (api.getMediaMessages(params) as? SuccessResponse)?.response?.messages?.singleOrNull()
            message?.takeIf { it.serverMessageInfo.timestamp == ref.timestamp }?.clientMessage?.plain?.image
                ?.takeIf { it.fileId != null }?.let(action)
        }
    }

    /** Offers the image's address to the apps that share text. */
    private fun share(image: PlainMessage.Image) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, profile.fileUrl.trimEnd('/') + "/" + image.fileId)
        activity.startActivity(Intent.createChooser(send, null))
    }

    /** Opens the sharing screen with the image's file, to be sent to the chat picked there. */
    private fun forward(image: PlainMessage.Image) = router.openSharing(
        SharingData(
            metricsReason = MetricaEvent.FORWARD_FILE,
            sendAction = SendAction.SHARE,
            origChatId = chatRequest.id(),
            file = SharingData.SharingFileData(checkNotNull(image.fileId), image.name ?: checkNotNull(image.fileId), image.size, chatRequest.id()),
        )
    )

    /** The server deletes the message for everyone, through the timeline's use case; once it has, [onDeleted] is told. */
    private fun delete(ref: LocalMessageRef) {
        scope.launch {
            val useCase = DeleteMessageUseCase(ChatScopeBridge(ChatInfoUseCase(profile), profile), chatRequest, profile.dispatchers())
            if (useCase.execute(ServerMessageRef(chatRequest.id(), ref.timestamp))) onDeleted(ref)
        }
    }
}
