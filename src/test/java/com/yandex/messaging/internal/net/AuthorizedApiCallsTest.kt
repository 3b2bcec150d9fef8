package com.yandex.messaging.internal.net

import account.Uid
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.messaging.internal.authorized.awaitUserComponent
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.sdk.MessengerSdkOnAccountChanged1
import kotlinx.coroutines.runBlocking
import com.yandex.messaging.internal.entities.ChangeChatMembersParams
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.HiddenPrivateChatsBucket
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.entities.chatcreate.GroupChatData
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import messengerserver.MessengerServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthorizedApiCallsTest {

    private val server = MessengerServer().apply {
        addUser(ME.toString(), "Me")
        addUser("ann", "Ann Lee")
    }
    private val results = LinkedBlockingQueue<Any>()
    private val profile = Profile(server.apiUrl, server.fileUrl, server.socketUrl)
    private val calls: AuthorizedApiCalls

    init {
        // The host signs in as "me": the profile builds that user's component, whose calls the
        // server takes as made by "me".
        MessengerSdkOnAccountChanged1(Uid(AuthEnvironment.Production, ME)).invoke(profile)
        calls = runBlocking { profile.userComponentHolder.awaitUserComponent() }.authorizedApiCalls()
    }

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
    fun stop() = server.close()

    @Test
    fun privateChatCreatedOnTheServerIsFoundByItsId() {
        calls.createPrivateChat(chatCallback, "ann")
        val chat = next() as ChatData
        assertArrayEquals(arrayOf("42", "ann"), chat.members!!.sortedArray())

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
    fun usersTheServerRefusesComeBackWithTheChat() {
        server.addGroupChat("team", "Team", ME.toString())
        server.addAdmin("team", ME.toString())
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
                results.add(result.errors!!.map { it.guid })
            }

            override fun onError(error: Int) = results.add(error)
        }, params)
        assertArrayEquals(arrayOf("42", "ann"), (next() as ChatData).members)
        assertEquals(listOf("ghost"), next())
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
    fun accountChangeMakesCallsAsTheNewUser() {
        val same = runBlocking { profile.userComponentHolder.awaitUserComponent() }
        profile.accountManager().onAccountChanged(Uid(AuthEnvironment.Production, ME))
        assertSame(same, runBlocking { profile.userComponentHolder.awaitUserComponent() })

        profile.accountManager().onAccountChanged(Uid(AuthEnvironment.Production, 7))
        runBlocking { profile.userComponentHolder.awaitUserComponent() }.authorizedApiCalls()
            .createPrivateChat(chatCallback, "ann")
        assertArrayEquals(arrayOf("7", "ann"), (next() as ChatData).members!!.sortedArray())
    }

    private companion object {
        const val ME = 42L
    }
}
