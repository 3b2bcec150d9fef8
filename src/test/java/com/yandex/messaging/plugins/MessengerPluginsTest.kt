package com.yandex.messaging.plugins

import com.yandex.messaging.div.DivDependencies
import com.yandex.messaging.input.voice.VoiceMessageInputControllerProvider
import com.yandex.messaging.input.voice.VoiceMessageInputPluginDependencies
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessengerPluginsTest {

    @Test
    fun pluginModuleNotShippedTurnsTheFeatureOff() {
        assertFalse(MessengerPlugins.Div.isAvailable())
        assertNull(MessengerPlugins.Div.createComponent { object : DivDependencies {} })
        assertNull(MessengerPlugins.CallMediaSession.createComponent { })
    }

    @Test
    fun voiceInputWithoutItsPluginIsUnavailable() {
        val controller = VoiceMessageInputControllerProvider(object : VoiceMessageInputPluginDependencies.Builder {
            override fun build() = object : VoiceMessageInputPluginDependencies {}
        }).get()
        assertEquals(listOf(false), runBlocking { controller.voiceMessageAvailabilityFlow().toList() })
    }
}
