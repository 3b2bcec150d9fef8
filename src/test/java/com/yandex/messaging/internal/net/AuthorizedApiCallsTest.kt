package com.yandex.messaging.internal.net

import android.os.Handler
import android.os.HandlerThread
import com.yandex.messaging.internal.entities.FieldJsonNamesAdapterFactory
import com.yandex.messaging.internal.entities.ChangeChatMembersParams
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.HiddenPrivateChatsBucket
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.entities.chatcreate.GroupChatData
import fe0.ApiCallFactory
import fe0.FileCallFactory
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import messengerserver.MessengerServer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.yandex.messaging.internal.entities.FileUploadResponseData
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vc0.HttpRetrierFactory
import vc0.PrivacyApiRestrictions

@RunWith(RobolectricTestRunner::class)
class AuthorizedApiCallsTest {

    private val server = MessengerServer().apply {
        addUser("me", "Me")
        addUser("ann", "Ann Lee")
    }
    private val thread = HandlerThread("logic").apply { start() }
    private val handler = Handler(thread.looper)
    private val results = LinkedBlockingQueue<Any>()
    private val restrictions = PrivacyApiRestrictions({ thread.looper }, handler).apply {
        addListener { results.add(it) }
    }
    private val moshi = FieldJsonNamesAdapterFactory.messengerMoshi()
    private val calls = AuthorizedApiCalls(
        HttpRetrierFactory(OkHttpClient(), handler),
        ApiCallFactory(server.apiUrl, moshi) { "me" },
        object : lh0.BalancerApiCallFactory {},
        FileCallFactory(server.fileUrl),
        object : ge0.CacheManager {},
        object : com.yandex.messaging.internal.net.file.FileProgressObservable {},
        object : fe0.DeviceInfoProvider {},
        restrictions,
        object : experiments.ExperimentConfig {},
        object : am.IdentityProvider {},
        object : ge0.DownloadFileReporter {},
    )

    private val chatCallback = object : AuthorizedApiCalls.ChatCallback {
        override fun onChatCreated(chat: ChatData, user: UserData?) {
            results.add(chat)
        }

        override fun onError(error: Error) {
            results.add(error)
        }
    }

    private fun next(): Any = results.poll(10, TimeUnit.SECONDS)!!

    @After
    fun stop() {
        thread.quitSafely()
        server.close()
    }

    @Test
    fun privateChatCreatedOnTheServerIsFoundByItsId() {
        calls.createPrivateChat(chatCallback, "ann")
        val chat = next() as ChatData
        assertArrayEquals(arrayOf("ann", "me"), chat.members!!.sortedArray())

        calls.getChatInfo(chatCallback, chat.chatId)
        assertEquals(chat.chatId, (next() as ChatData).chatId)
        calls.getChatInfo(chatCallback, "missing")
        assertEquals(Error.GENERIC, next())
        calls.createPrivateChat(chatCallback, "nobody")
        assertEquals(Error.GENERIC, next())
    }

    @Test
    fun userDataComesFromTheServer() {
        calls.getUserData(object : AuthorizedApiCalls.Callback2<UserData> {
            override fun onResult(result: UserData) {
                results.add(result)
            }
        }, "ann")
        assertEquals("Ann Lee", (next() as UserData).displayName)
    }

    @Test
    fun usersTheServerRefusesReachThePrivacyRestrictions() {
        server.addGroupChat("team", "Team", "me")
        val params = ChangeChatMembersParams(
            "team",
            ChangeChatMembersParams.AddRemove(add = arrayOf("ann", "ghost")),
            ChangeChatMembersParams.AddRemoveLong(),
            ChangeChatMembersParams.AddRemoveLong(),
            1,
            null,
        )
        calls.changeChatMembers(object : AuthorizedApiCalls.ErrorAwareCallback<GroupChatData> {
            override fun onResult(result: GroupChatData) {
                results.add(result.chat)
            }

            override fun onError(error: Int) = results.add(error)
        }, params)
        assertArrayEquals(arrayOf("me", "ann"), (next() as ChatData).members)
        assertEquals(setOf("ghost"), next())
    }

    @Test
    fun staleBucketWriteIsAConflict() {
        val callback = object : AuthorizedApiCalls.BucketCallback<HiddenPrivateChatsBucket> {
            override fun onSuccess(bucket: HiddenPrivateChatsBucket) {
                results.add(bucket.version)
            }

            override fun onConflict() {
                results.add("conflict")
            }

            override fun onError() {
                results.add("error")
            }
        }
        calls.setBucket(HiddenPrivateChatsBucket::class.java, callback, HiddenPrivateChatsBucket())
        assertEquals(1L, next())
        calls.setBucket(HiddenPrivateChatsBucket::class.java, callback, HiddenPrivateChatsBucket())
        assertEquals("conflict", next())
    }

    @Test
    fun uploadedVoiceFileIsServedBackByItsId() {
        val voice = byteArrayOf(1, 2, 3)
        val upload = UploadVoiceFileCall(calls, "u1", voice.toRequestBody(), true,
            object : AuthorizedApiCalls.Callback2<FileUploadResponseData> {
                override fun onResult(result: FileUploadResponseData) {
                    results.add(result.fileId)
                }
            })
        HttpRetrierFactory(OkHttpClient(), handler).create(upload)
        val fileId = next() as String
        val served = OkHttpClient().newCall(Request.Builder().url(server.fileUrl + fileId).build()).execute()
        assertArrayEquals(voice, served.body!!.bytes())
    }
}
