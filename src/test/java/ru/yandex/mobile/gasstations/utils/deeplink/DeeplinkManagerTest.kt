/*
 * Checks that DeeplinkManager hands each link to its flow once: two links queued before anyone
 * collects are both delivered in order, and a repeat of a link already delivered is not emitted
 * again.
 */
package ru.yandex.mobile.gasstations.utils.deeplink

import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class DeeplinkManagerTest {

    @Test
    fun eachLinkIsDeliveredOnce() = runBlocking {
        val manager = DeeplinkManager()
        manager.handleDeeplink("yandexgasstations://station?id=1")
        manager.handleDeeplink("yandexgasstations://wallet")

        assertEquals(
            listOf("yandexgasstations://station?id=1", "yandexgasstations://wallet"),
            manager.deeplinkFlow.take(2).toList()
        )
        // The wallet link was delivered above, so the first element collected now must be the
        // history link.
        manager.handleDeeplink("yandexgasstations://wallet")
        manager.handleDeeplink("yandexgasstations://history")
        assertEquals(listOf("yandexgasstations://history"), manager.deeplinkFlow.take(1).toList())
    }
}
