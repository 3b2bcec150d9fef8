package com.yandex.messaging.internal.chat.info.settings.domain

import account.Uid
import android.os.Handler
import android.os.Looper
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.messaging.sdk.MessengerSdk
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.sdk.SdkComponentHolder
import coroutines.DispatcherProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GetChatSettingsUseCaseTest {

    @Test
    fun memberGetsTheChatSettingsThatTheServerHolds() {
        val server = MessengerTestServer.server
        server.addGroupChat("settings", "Support", "1", "2")
        server.setMemberRights("settings", mapOf("write" to false, "edit_message" to true))
        server.addGroupChat("others", "Others", "2")
        val context = RuntimeEnvironment.getApplication()
        MessengerSdk(context).onAccountChanged(Uid(AuthEnvironment.Production, 1))
        val profile = SdkComponentHolder.get(context).profiles().defaultProfile()
        val useCase = GetChatSettingsUseCase(DispatcherProvider(Handler(Looper.getMainLooper())), profile.userComponentHolder)

        val settings = runBlocking { useCase.execute("settings") }!!
        assertEquals("settings", settings.chatId)
        assertEquals(2L, settings.version)
        assertEquals(mapOf("write" to false, "edit_message" to true), settings.memberRights)
        // A chat the user is not in has no settings for them.
        assertNull(runBlocking { useCase.execute("others") })
    }
}
