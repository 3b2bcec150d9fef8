package searchresults

import com.yandex.messaging.internal.search.GlobalSearchItem
import searchui.SearchTracer

/** What one global search query found: chats, people and messages, and the tracer timing it. */
class SearchResults(
    val chats: List<GlobalSearchItem>,
    val contacts: List<GlobalSearchItem>,
    val messages: List<GlobalSearchItem>,
    val tracer: SearchTracer?,
)
