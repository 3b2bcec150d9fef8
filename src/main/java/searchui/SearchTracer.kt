package searchui

import android.os.SystemClock

/**
 * Times the stages of one global search query from its start (0): the request built (2), the answer
 * read (3), parsed (4), shown in the list (6) and drawn (7); [params] gives the time of each, in ms.
 */
class SearchTracer : com.yandex.messaging.internal.search.SearchTracer {
    private val start = SystemClock.elapsedRealtime()
    private val stages = LinkedHashMap<String, Any>()

    override fun track(stage: Int) {
        stages["stage$stage"] = SystemClock.elapsedRealtime() - start
    }

    fun stage(stage: Int) = track(stage)

    fun params(): Map<String, Any> = LinkedHashMap(stages)
}
