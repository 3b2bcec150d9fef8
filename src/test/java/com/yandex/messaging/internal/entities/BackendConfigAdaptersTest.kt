package com.yandex.messaging.internal.entities

import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendConfigAdaptersTest {

    private val moshi = FieldJsonNamesAdapterFactory.messengerMoshi()

    @Test
    fun voiceChatsMissingFromTheAnswerKeepTheirDefaults() {
        val chats = BackendConfig_VoiceMessagesConfig_EnabledChatsJsonAdapter(moshi)
            .fromJson("""{"robots":false,"channelsNS":[3],"unknown":1}""")!!
        assertEquals(false, chats.chatsWithBot)
        assertEquals(true, chats.privateChats)
        assertEquals(listOf(3), chats.channelNamespaces)
        assertEquals(emptyList<Int>(), chats.groupsNamespaces)
    }

    @Test
    fun nullRestrictionsAreRefused() {
        assertThrows(JsonDataException::class.java) {
            BackendConfig_PollMessagesConfigJsonAdapter(moshi).fromJson("""{"restrictions":null}""")
        }
    }
}
