package chatlist

import androidx.recyclerview.widget.RecyclerView
import chatcreation.OpenChatCreateAction
import com.yandex.messaging.Analytics
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import kotlinx.coroutines.flow.MutableStateFlow

/** How the chat list was opened: [analyticsParams] names its source in the list's events. */
class ChatListArguments(source: String) {
    val analyticsParams = AnalyticsParams(source)

    class AnalyticsParams(private val source: String) {
        fun build(): Map<String, Any> = mapOf("source" to source)
    }
}

/** The chat list's open and close events: the params it was opened with, and the count of its chats (-1 unknown). */
class ChatListReporter(val analytics: Analytics) {
    var openParams: Map<String, Any>? = null
    var chatCount = -1
}

/**
 * Chat creation asked for from the chat list: [start] asks for it, and [process] goes on with a
 * request the list had when it was shown: the new chat screen opens through [router]. The host signs
 * in with its own account, so no sign-in comes first.
 */
class ChatCreateAuthProcessor(private val router: Router) {
    /** Whether a chat creation is asked for and not yet done. */
    val config = MutableStateFlow(false)

    fun start() = process(true)

    fun process(requested: Boolean) {
        config.value = false
        if (requested) router.openChatCreate(OpenChatCreateAction(MetricaEvent.ChatList))
    }
}

/**
 * Starts the sign-in the chat list needs when it is shown without a user. The host signs in with
 * its own account (MessengerConfiguration.isAuthSkipped is false), so the list only waits for it.
 */
class ChatListInitialAuthProcessor {
    fun start(initial: Boolean) {}
}

/** Reports how smoothly a list scrolls: the frames of each scroll, from its start to its stop. */
class ScrollFrameRateReporter(private val analytics: Analytics, private val source: String) {
    fun attach(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var frames = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                frames++
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && frames > 0) {
                    analytics.reportEvent("scroll frames", mapOf("source" to source, "frames" to frames))
                    frames = 0
                }
            }
        })
    }
}
