/*
 * Tracks which discovered chat rows stay on screen and reports them to analytics in batches.
 * Scrolling is debounced by 100 ms before updateVisibleChats checks the visible range. Each newly
 * seen chat gets a 1-second job in shownJobs, which is cancelled if the chat leaves the range
 * first. A chat that lasts the full second moves to pendingChats, and the first pending chat
 * starts a 5-second logJob. That job reports every pending id in chatOrder order and then records
 * the ids in loggedChats, so they are not reported again until reset. Callers must set
 * recyclerView and fill chatOrder. All jobs run in MainScope, on the main dispatcher.
 */
package com.yandex.messaging.ui.chatlist.discovery.logger

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.Analytics
import chatlist.DiscoveredChatRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChannelsDiscoveryLogger(
    private val analytics: Analytics,
) {
    private val scope: CoroutineScope = MainScope()
    var recyclerView: RecyclerView? = null
    var layoutManager: LinearLayoutManager? = null
    var scrollListener: ChannelsDiscoveryScrollListener? = null

    private val shownJobs = HashMap<String, Job>()
    private val pendingChats = HashSet<String>()
    private val loggedChats = HashSet<String>()
    private var logJob: Job? = null
    var requestId: String? = null

    /**
     * Positions come from indexOf. A chat missing from this list gets -1 and sorts first.
     */
    val chatOrder = ArrayList<String>()

    fun reset() {
        // Cancels the launched jobs but keeps the scope usable for later launches.
        scope.coroutineContext.cancelChildren()
        shownJobs.clear()
        pendingChats.clear()
        chatOrder.clear()
        loggedChats.clear()
        // With logJob null, the next pending chat can start a new batch.
        logJob = null
        requestId = null
    }

    inner class ChannelsDiscoveryScrollListener(
        private val layoutManager: LinearLayoutManager,
    ) : RecyclerView.OnScrollListener() {

        private var scrollJob: Job? = null

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Each scroll event restarts the 100 ms wait, so only the final resting position is
            // checked.
            scrollJob?.cancel()
            scrollJob = scope.launch {
                delay(100)
                updateVisibleChats(
                    firstIndex = layoutManager.findFirstVisibleItemPosition(),
                    lastIndex = layoutManager.findLastVisibleItemPosition(),
                )
            }
        }
    }

    fun updateVisibleChats(
        firstIndex: Int,
        lastIndex: Int,
    ) {
        val rv = recyclerView ?: return

        // Starts as every chat still being timed. Chats found in range are removed from this set,
        // and any left at the end have scrolled away.
        val chatsToCheck = HashSet(shownJobs.keys)

        for (i in firstIndex..lastIndex) {
            val holder = rv.findViewHolderForAdapterPosition(i) as? DiscoveredChatRow ?: continue
            val chatData = holder.chatData ?: continue
            val chatId = chatData.chatId

            // Chats that are being timed, are waiting for the batch or were already reported are
            // only marked as still visible.
            if (shownJobs.containsKey(chatId) || pendingChats.contains(chatId) || loggedChats.contains(chatId)) {
                chatsToCheck.remove(chatData.chatId)
                continue
            }

            val job = scope.launch {
                delay(1000)

                pendingChats.add(chatId)

                // create log job if not exists with 5 second delay
                if (pendingChats.isNotEmpty() && logJob == null) {
                    logJob = scope.launch {
                        delay(5000)

                        // Example: chatOrder [a, b, c] and pending {c, a} give chat_ids [a, c] and
                        // chat_positions [0, 2].
                        val shownChats = pendingChats.toList().sortedBy {
                            chatOrder.indexOf(it)
                        }

                        val positions = shownChats.map { chatOrder.indexOf(it) }

                        val params = mutableMapOf<String, Any?>(
                            "chat_ids" to shownChats,
                            "chat_positions" to positions,
                        )

                        requestId?.let {
                            params.put("req_id",it)
                        }
                        analytics.reportEvent("discovery_channels_shown", params)

                        // Copies the pending ids before clearing them, so chats that became
                        // pending during the delay are included in this report.
                        loggedChats.addAll(pendingChats)
                        pendingChats.clear()
                        logJob = null
                    }
                }

                // The job removes its own entry once it finishes, so the cleanup loop cannot
                // cancel a chat that already counted as shown.
                shownJobs.remove(chatId)
            }

            shownJobs[chatId] = job
            chatsToCheck.remove(chatData.chatId)
        }

        // Cancels the 1-second timers of chats that left the range before being counted.
        chatsToCheck.forEach {
            shownJobs[it]?.let { job ->
                job.cancel()
                shownJobs.remove(it)
            }
        }
    }
}
