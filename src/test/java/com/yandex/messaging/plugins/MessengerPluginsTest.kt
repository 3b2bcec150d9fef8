package com.yandex.messaging.plugins

import com.yandex.messaging.div.DivDependencies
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
}
