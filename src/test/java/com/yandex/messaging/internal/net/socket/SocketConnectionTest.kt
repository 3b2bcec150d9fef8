package com.yandex.messaging.internal.net.socket

import com.yandex.messaging.internal.entities.FieldJsonNamesAdapterFactory
import com.yandex.messaging.internal.entities.PostMessageResponse
import com.yandex.messaging.internal.entities.message.ClientMessage
import com.yandex.messaging.internal.entities.message.PlainMessage
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.entities.transport.PostMessage
import com.yandex.messaging.internal.suspend.extensions.execute
import com.yandex.messaging.internal.suspend.extensions.executeReduced
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import messengerserver.MessengerServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import requests.RequestCallback
import requests.RequestFieldsCalculator

@RunWith(RobolectricTestRunner::class)
class SocketConnectionTest {

    private val server = MessengerServer().apply {
        addUser("me", "Me")
        addGroupChat("team", "Team", "me")
        addGroupChat("other", "Other")
    }
    private val socket = SocketConnection(server.socketUrl, FieldJsonNamesAdapterFactory.messengerMoshi(), OkHttpClient()) { "me" }

    @After
    fun stop() {
        socket.close()
        server.close()
    }

    private fun post(chatId: String, text: String, payloadId: String): PostMessageResponse {
        val answers = LinkedBlockingQueue<PostMessageResponse>()
        val message = PostMessage().apply {
            clientMessage = ClientMessage(PlainMessage(chatId, PlainMessage.Text(text), payloadId))
        }
        socket.makeCall(object : RequestCallback<PostMessage, PostMessageResponse>(0) {
            override fun applyCommonFields(requiredFieldFlags: Int) = message

            override fun onResponse(response: PostMessageResponse) {
                answers.add(response)
            }
        }, RequestFieldsCalculator())
        return answers.poll(10, TimeUnit.SECONDS)!!
    }

    private fun history(chatId: String) = HistoryRequest().apply { this.chatId = chatId }

    @Test
    fun postedMessageIsWhatHistoryReturns() = runBlocking {
        val first = post("team", "hello", "p1")
        val second = post("team", "again", "p2")
        val chat = history("team").execute(socket, Dispatchers.IO).chats!!.single()
        assertEquals(listOf("hello", "again"), chat.messages!!.map { it.serverMessage.clientMessage.plain!!.text!!.text })
        assertEquals(listOf(first.timestamp, second.timestamp), chat.messages!!.map { it.serverMessage.serverMessageInfo.timestamp })

        val reduced = history("team").apply { minTimestamp = second.timestamp }.executeReduced(socket, Dispatchers.IO)
        assertEquals(1, reduced.chats.single().messages!!.size)
    }

    @Test
    fun messageSentAgainIsPostedOnce() = runBlocking {
        assertEquals(post("team", "hello", "p1").timestamp, post("team", "hello", "p1").timestamp)
        assertEquals(1, history("team").execute(socket, Dispatchers.IO).chats!!.single().messages!!.size)
    }

    @Test
    fun chatsOfOthersAreRefused() {
        assertEquals(403, post("other", "hello", "p1").status)
        assertEquals(404, post("nowhere", "hello", "p2").status)
    }
}
