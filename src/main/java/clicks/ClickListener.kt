package clicks

import com.yandex.messaging.internal.search.GlobalSearchItem

/** Hears a tap on a global search row. */
fun interface ClickListener {
    fun onItemClick(item: GlobalSearchItem)
}
