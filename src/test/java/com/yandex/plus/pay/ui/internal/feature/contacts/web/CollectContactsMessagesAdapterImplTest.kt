/*
 * Checks how the adapter turns the contacts page's JSON messages into CollectContactsOutMessage
 * values. A STATE message maps by its data.status, an ERROR message keeps its error code, and
 * NEED_AUTH has its own value. Anything else maps to Unknown.
 */
package com.yandex.plus.pay.ui.internal.feature.contacts.web

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectContactsMessagesAdapterImplTest {

    private val adapter = CollectContactsMessagesAdapterImpl(Gson(), Dispatchers.Unconfined)

    /**
     * parseMessage suspends, so runBlocking turns it into a plain call for the assertions.
     */
    private fun parse(json: String) = runBlocking { adapter.parseMessage(json) }

    @Test
    fun stateMessagesFollowTheirStatus() {
        assertEquals(CollectContactsOutMessage.InitStarted, parse("""{"type":"STATE","data":{"status":"init-started"}}"""))
        assertEquals(CollectContactsOutMessage.Loaded, parse("""{"type":"STATE","data":{"status":"loaded"}}"""))
        // A status other than init-started or loaded gives Unknown, not an error.
        assertEquals(CollectContactsOutMessage.Unknown, parse("""{"type":"STATE","data":{"status":"closing"}}"""))
    }

    @Test
    fun errorCarriesItsCodeAndUnknownTypesAreUnknown() {
        assertEquals(CollectContactsOutMessage.Error("403"), parse("""{"type":"ERROR","data":{"error":{"code":"403"}}}"""))
        assertEquals(CollectContactsOutMessage.NeedAuth, parse("""{"type":"NEED_AUTH"}"""))
        // The type must match exactly: a lower-case "success" gives Unknown.
        assertEquals(CollectContactsOutMessage.Unknown, parse("""{"type":"success"}"""))
    }
}
