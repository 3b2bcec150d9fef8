package loading

import android.os.Handler
import android.os.Looper
import chats.PersistentChat
import java.util.concurrent.TimeUnit

/**
 * Keeps the server sending a chat's new messages while a timeline of it is open: the subscription
 * is renewed and a heartbeat sent every period until the last subscriber leaves.
 */
class MessagesSubscriptionManager(val logicLooper: Looper, val chatSource: ChatSource, private val renew: (PersistentChat) -> Unit) {
    var subscriberCount = 0
    var subscribeTask: Scheduler.Task? = null
    var heartbeatTask: Scheduler.Task? = null
    val scheduler = Scheduler(Handler(logicLooper))

    /** The chat whose messages are wanted, or null while there is none. */
    fun interface ChatSource {
        fun currentChat(): PersistentChat?
    }

    /** Runs tasks on the logic thread after a delay. */
    class Scheduler(private val handler: Handler) {
        fun schedule(delay: Long, unit: TimeUnit, runnable: Runnable): Task {
            handler.postDelayed(runnable, unit.toMillis(delay))
            return Task { handler.removeCallbacks(runnable) }
        }

        fun interface Task {
            fun cancel()
        }
    }

    /** Renews the subscription and plans the next renewal. */
    inner class SubscribeRunnable : Runnable {
        override fun run() {
            chatSource.currentChat()?.let(renew)
            subscribeTask = scheduler.schedule(PERIOD_SECONDS, TimeUnit.SECONDS, SubscribeRunnable())
        }
    }

    /** Tells the server the subscriber is still there and plans the next heartbeat. */
    inner class HeartbeatRunnable : Runnable {
        override fun run() {
            chatSource.currentChat()?.let(renew)
            heartbeatTask = scheduler.schedule(PERIOD_SECONDS, TimeUnit.SECONDS, HeartbeatRunnable())
        }
    }

    /** The last subscriber gone, nothing more is planned. */
    fun unsubscribe() {
        if (--subscriberCount > 0) return
        subscribeTask?.cancel()
        subscribeTask = null
        heartbeatTask?.cancel()
        heartbeatTask = null
    }

    private companion object {
        const val PERIOD_SECONDS = 25L
    }
}
