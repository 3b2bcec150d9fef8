/*
 * Checks the bridge adapter in both directions: parseOutMessage turns the JSON text a page posts
 * into OutMessage values, and serializeInMessage turns InMessage values into JSON for the page.
 * One adapter over a plain Gson serves every test, and no test depends on the calls of another.
 */
package com.yandex.plus.home.webview.bridge

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.toolbar.ToolbarNavigationType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlusWebMessagesAdapterTest {

    private val adapter = PlusWebMessagesAdapter(Gson())

    @Test
    fun parsesPurchaseRequestFromThePage() {
        val message = adapter.parseOutMessage(
            """{"type":"PURCHASE_PRODUCT_REQUEST","trackId":"t1","payload":{"purchaseType":"Native","productId":"plus.month"}}"""
        )
        // The payload says "Native" yet the result holds PurchaseType.NATIVE, so the purchase type
        // is matched without regard to case; the last two arguments are what the fields absent
        // from the payload come out as.
        assertEquals(OutMessage.PurchaseProductRequest("t1", PurchaseType.NATIVE, "plus.month", null, false), message)
    }

    @Test
    fun messagesWithoutPayloadParseAndUnknownOnesGiveUnknown() {
        // A type that needs no payload parses from just its type and track id, while a type name
        // the adapter does not know gives the single Unknown value.
        assertEquals(OutMessage.Ready("t0"), adapter.parseOutMessage("""{"type":"READY","trackId":"t0"}"""))
        assertEquals(OutMessage.Unknown, adapter.parseOutMessage("""{"type":"NO_SUCH_MESSAGE"}"""))
        // OPEN_LINK is a known type but has no payload here, so it also falls back to Unknown
        // rather than an OpenUrl with empty fields.
        assertEquals(OutMessage.Unknown, adapter.parseOutMessage("""{"type":"OPEN_LINK","trackId":"t2"}"""))
    }

    @Test
    fun openLinkReadsPresentationOptionsLeniently() {
        val message = adapter.parseOutMessage(
            """{"type":"OPEN_LINK","payload":{"url":"https://plus.example/a","urlType":"WEBLINK",
               "presentationOptions":{"openFormat":"Card","header":{"navigationBarType":"close"},"shadowAlpha":"40"}}}"""
        ) as OutMessage.OpenUrl
        assertEquals(WebViewOpenFormat.CARD, message.options.openFormat)
        assertEquals(ToolbarNavigationType.CLOSE, message.options.header?.navigationType)
        assertEquals(true, message.options.header?.showNavigationBar)
        // The shadow alpha arrives as the string "40" and comes out as the number 40, and the
        // header keeps showNavigationBar true though the page never sent that field; the message
        // also parses without a trackId.
        assertEquals(40, message.options.shadowAlpha)
        assertEquals(null, message.needAuth)
    }

    @Test
    fun purchaseResponseGoesOutLowercasedWithErrorValue() {
        val json = JsonParser.parseString(
            adapter.serializeInMessage(
                InMessage.PurchaseProductResponse("t3", PurchaseType.INAPP, PurchaseStatusType.FAILURE, PurchaseErrorType.NO_PRODUCT_BY_ID)
            )
        ).asJsonObject
        assertEquals("PURCHASE_PRODUCT_RESPONSE", json["type"].asString)
        val payload = json.getAsJsonObject("payload")
        // Only the type name keeps its upper case; each enum value in the payload is written
        // lowercased, so INAPP goes out as "inapp" and NO_PRODUCT_BY_ID as "no_product_by_id".
        assertEquals("inapp", payload["purchaseType"].asString)
        assertEquals("failure", payload["status"].asString)
        assertEquals("no_product_by_id", payload["errorType"].asString)
    }
}

