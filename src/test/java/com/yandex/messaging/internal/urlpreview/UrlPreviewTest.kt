/*
 * Checks link previews in a chat's timeline and in a message's long-tap menu. A local HttpServer
 * serves two pages: one with a title and description, and one with only a title. Messages on the
 * messenger test server link to these pages. previews collects the text of every visible preview
 * view. message finds the TextView showing a message's exact text. The page server starts when
 * each test instance is built and is stopped after each test.
 */
package com.yandex.messaging.internal.urlpreview

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.timeline
import com.yandex.messaging.sdk.MessengerTestServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R

/** A message with a link shows the preview of the linked page, as the messenger server reads it, under it in the timeline. */
@RunWith(RobolectricTestRunner::class)
class UrlPreviewTest {

    private val server = MessengerTestServer.server

    /** The web pages that messages link to. */
    private val pages = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // Every path is answered: /prices with a title and description, anything else with only
        // the Car wash title.
        createContext("/") { exchange ->
            val page = when (exchange.requestURI.path) {
                "/prices" -> "<html><head><title>Fuel prices</title><meta name=\"description\" content=\"Today at station 7\"></head></html>"
                else -> "<html><head><title>Car wash</title></head></html>"
            }.toByteArray()
            // The length is the page's byte count, sent before the body; closing the body stream
            // ends the exchange.
            exchange.sendResponseHeaders(200, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        start()
    }

    private val site = "http://127.0.0.1:${pages.address.port}"

    /**
     * Runs for every test, signing in as user 44, the member each chat below includes.
     */
    init { signIn(44, "44" to "Cashier") }

    @After
    fun stopPages() = pages.stop(0)

    private fun View.previews(): List<String> = when {
        // A hidden view is skipped with its whole subtree, so only previews a user could see
        // count.
        !isShown -> emptyList()
        // A preview reads "title\ndescription", or just the title when the page has no
        // description.
        id == R.id.chat_timeline_url_preview -> listOf((this as TextView).text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).previews() }
        else -> emptyList()
    }

    private fun View.message(text: String): View = when {
        this is TextView && this.text.toString() == text -> this
        // Searches children in order and keeps the first match; a subtree without the text throws,
        // runCatching turns that into null, and a miss everywhere makes firstNotNullOf throw.
        this is ViewGroup -> (0 until childCount).firstNotNullOf { runCatching { getChildAt(it).message(text) }.getOrNull() }
        else -> error("no message")
    }

    @Test
    fun messageWithALinkShowsThePagesTitleAndDescriptionInTheTimelineAndItsMenu() {
        server.addGroupChat("prices", "Prices", "44", "2")
        server.postMessage("prices", "2", "New prices: $site/prices")
        server.postMessage("prices", "2", "No link here")
        val activity = timeline("prices")
        activity.awaitTexts { "Fuel prices\nToday at station 7" in it }
        // Exactly one preview: the message without a link shows none.
        assertEquals(listOf("Fuel prices\nToday at station 7"), activity.findViewById<View>(R.id.chat_timeline_recycler).previews())

        activity.findViewById<View>(R.id.chat_timeline_recycler).message("New prices: $site/prices").performLongClick()
        // Up to 500 rounds, each idling 100 ms of looper time, until the latest dialog shows the
        // same preview in its menu preview view.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val preview = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message_menu_url_preview)
            if (preview?.isShown == true && preview.text.toString() == "Fuel prices\nToday at station 7") return
            Thread.sleep(20)
        }
        error("the menu shows no preview")
    }

    @Test
    fun onlyTheFirstLinkOfAMessageIsPreviewed() {
        server.addGroupChat("wash", "Wash", "44", "2")
        // /wash is linked first and /prices second; only the first page's title may appear.
        server.postMessage("wash", "2", "Wash: $site/wash and $site/prices")
        val activity = timeline("wash")
        activity.awaitTexts { "Car wash" in it }
        // A second preview, with the prices title, would fail this equality.
        assertEquals(listOf("Car wash"), activity.findViewById<View>(R.id.chat_timeline_recycler).previews())
    }
}
