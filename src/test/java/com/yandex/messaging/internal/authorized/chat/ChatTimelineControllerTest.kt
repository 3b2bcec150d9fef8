/*
 * Drives ChatTimelineController over a real Profile cache whose HTTP and socket addresses point at
 * a closed local port. onLogic runs each block on the profile's logic handler and waits up to 30 s
 * for the result. The controller and its collaborators take the looper of whichever thread builds
 * them, so they must be built and used inside onLogic. The test stores a history response
 * directly, subscribes for the timeline, then reads the stored messages and participants count
 * back on the same thread.
 */
package com.yandex.messaging.internal.authorized.chat

import android.content.Intent
import android.os.Looper
import builder.MessageBuilder
import chatinfo.ChatInfoUseCase
import chats.PersistentChat
import com.squareup.moshi.Moshi
import com.yandex.messaging.Analytics
import com.yandex.messaging.analytics.msgsent.MessageSentReporter
import com.yandex.messaging.analytics.msgsent.SendMessageTimeProfiler
import com.yandex.messaging.domain.personal.mentions.PersonalMentionsRepository
import com.yandex.messaging.internal.authorized.chat.notifications.ChatNotificationPublisher
import com.yandex.messaging.internal.entities.message.ClientMessage
import com.yandex.messaging.internal.entities.message.PlainMessage
import com.yandex.messaging.internal.entities.message.ReducedUserInfo
import com.yandex.messaging.internal.entities.message.ServerMessage
import com.yandex.messaging.internal.entities.message.ServerMessageInfo
import com.yandex.messaging.internal.entities.transport.ChatHistoryResponse
import com.yandex.messaging.internal.entities.transport.HistoryChatInfo
import com.yandex.messaging.internal.entities.transport.HistoryMessage
import com.yandex.messaging.internal.net.socket.SocketConnection
import com.yandex.messaging.internal.storage.CacheObserver
import com.yandex.messaging.internal.storage.ChatOperations
import com.yandex.messaging.internal.storage.queryRows
import com.yandex.messaging.profile.Profile
import core.Credentials
import errors.MessageErrors
import experiments.ExperimentConfig
import history.ClearChatHistoryController
import java.net.ServerSocket
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import loading.EditHistoryLoadingController
import loading.MessagesGapDetector
import loading.MessagesSubscriptionManager
import loading.TimelineReader
import metrics.ChatTimelineLogger
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sync.ChatsSyncer
import timeline.TimelineCursor

@RunWith(RobolectricTestRunner::class)
class ChatTimelineControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    /** A port whose socket is closed again: a call there would be refused. */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * Both HTTP addresses and the socket address go to the same closed port.
     */
    private val profile = Profile("http://localhost:$port/", "http://localhost:$port/", "ws://localhost:$port/", context = context)
    /**
     * The cache shared by the controller and the assertions, whose database is queried directly
     * below.
     */
    private val cache = profile.cacheStorage()

    /** Runs on the messenger's logic thread, where the controller lives. */
    private fun <T> onLogic(block: () -> T): T = FutureTask(block).also { profile.dispatchers().logicHandler.post(it) }.get(30, TimeUnit.SECONDS)

    private fun controller(chat: PersistentChat): ChatTimelineController {
        // Throws on a thread without a looper, so this must run inside onLogic; every
        // looper-taking collaborator receives this same looper.
        val looper = Looper.myLooper()!!
        // The reader and gap detector are each passed both to the preloader and to the controller,
        // so both see one chat state.
        val reader = TimelineReader(cache, chat)
        val gaps = MessagesGapDetector(cache, chat)
        // One loading controller, shared by MessagesPreloader and ChatTimelineController.
        val loading = ChatTimelineLoadingController()
        // Collaborators not under test get no-op lambdas, lambdas that throw if called, or
        // addresses on the closed port.
        return ChatTimelineController(
            Credentials("me"), chat, looper, cache, reader, MessageErrors(), { _, _ -> }, ChatsSyncer(false),
            EditHistoryLoadingController(cache, EditHistoryLoadingController.ChatScope(chat), looper) {},
            MessagesSubscriptionManager(looper, { null }) {}, PinnedMessageUpdater(cache, chat), object : ExperimentConfig {},
            ClearChatHistoryController(chat), SendMessageTimeProfiler(), MessageSentReporter(Analytics()),
            { ChatNotificationPublisher(context, { _, _ -> Intent() }, cache, profile.dispatchers(), ChatInfoUseCase(profile)) },
            CacheObserver(looper, { error("not used") }, { error("not used") }, { error("not used") }),
            MessagesPreloader(chat, gaps, reader, SocketConnection("ws://localhost:$port/", Moshi.Builder().build(), OkHttpClient()), profile.dispatchers(), loading),
            gaps, ChatTimelineLogger(chat.chatId), PersonalMentionsRepository(chat, cache.database, looper), loading, MessageBuilder(),
        )
    }

    /**
     * A message in chat-1 from u1 with payload id "p<timestamp>"; the assertion below expects
     * timestamp to come back as its messageHistoryId.
     */
    private fun message(timestamp: Long, text: String) = HistoryMessage(
        ServerMessage(ClientMessage(PlainMessage("chat-1", PlainMessage.Text(text), "p$timestamp")), ServerMessageInfo(timestamp, ReducedUserInfo("u1"))),
    )

    @Test
    fun historyAnswerIsStoredWithoutWhatWasClearedAndReachesTheTimeline() {
        // One entry per timeline callback: how many of the first ten positions the cursor can
        // reach.
        val heard = ArrayList<Int>()
        val chatInternalId = onLogic {
            // Resolves chat-1 to its internal row id in the cache, which the later queries use.
            val chat = PersistentChat("chat-1", cache.database.getChatInternalId("chat-1"))
            val controller = controller(chat)
            // minMessageTimestamp 200 marks older history as cleared: of 100, 200 and 300, only
            // 200 and 300 may be stored.
            controller.storeHistoryResponse(
                ChatHistoryResponse(
                    "chat-1", arrayOf(message(100, "old"), message(200, "kept"), message(300, "newest")),
                    HistoryChatInfo(participantsCount = 5), minMessageTimestamp = 200,
                )
            )
            controller.subscribeForTimeline(object : ChatTimelineController.TimelineListener {
                override fun onTimelineChanged(timelineReader: TimelineCursor, changes: ChatOperations?, timelineChangeReason: TimelineCursor) {
                    // Counting positions 0..9 that moveToPosition accepts gives the row count
                    // capped at ten; with 200 and 300 kept that is 2.
                    heard += (0..9).count { timelineReader.moveToPosition(it) }
                }

                override fun onLoaded() = Unit
            })
            // Returned so the queries below, in separate onLogic blocks, can filter by it.
            chat.internalId
        }
        // Sorted by history id so the check doesn't depend on the order the DAO returns.
        val texts = onLogic {
            cache.database.messagesDao().getMessages(chatInternalId).sortedBy { it.messageHistoryId }.map { it.messageHistoryId }
        }
        assertEquals(listOf(200L, 300L), texts)
        // Exactly one callback with two rows; an extra callback, or a stored message 100, fails
        // here.
        assertEquals(listOf(2), heard)
        // Cast to RoomDatabase so queryRows can run raw SQL.
        val room = cache.database as androidx.room.RoomDatabase
        // participantsCount 5 from HistoryChatInfo must be stored in participants_count for this
        // chat.
        assertEquals(listOf(5L), onLogic { room.queryRows("SELECT count FROM participants_count WHERE chat_internal_id = ?", chatInternalId) { it.getLong(0) } })
    }
}
