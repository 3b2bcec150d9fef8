package com.yandex.messaging.paging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Loads a list page by page: the first page, then each next one after the last item until a page
 * comes short. [load] gives the page of at most pageSize items after the item it is given (null:
 * from the start), or null when it fails; a failed load is done again by [retry].
 */
class PagedLoader<T>(private val pageSize: Int, private val load: suspend (after: T?, pageSize: Int) -> List<T>?) {

    enum class LoadType { INIT, APPEND }

    enum class LoadState { LOADING, COMPLETE, ERROR }

    /** Told of each load's state, before the items it brings. */
    var stateListener: (LoadType, LoadState) -> Unit = { _, _ -> }

    /** Told of all the items loaded so far, after each page. */
    var dataListener: (List<T>) -> Unit = {}

    private val items = ArrayList<T>()
    private var started = false
    private var hasNext = true
    private var failed: LoadType? = null
    private var job: Job? = null
    private var scope: CoroutineScope? = null

    /** Loads in [scope] from now on, starting with the first page unless it is loaded. */
    fun start(scope: CoroutineScope) {
        this.scope = scope
        if (!started) load(LoadType.INIT)
    }

    /** Loads the next page, unless a load is going, the last one failed or no page is left. */
    fun loadNext() {
        if (started && hasNext && failed == null && job?.isActive != true) load(LoadType.APPEND)
    }

    fun retry() {
        failed?.let { load(it) }
    }

    private fun load(type: LoadType) {
        val scope = scope ?: return
        failed = null
        stateListener(type, LoadState.LOADING)
        job = scope.launch {
            val page = load(items.lastOrNull(), pageSize)
            if (page == null) {
                failed = type
                stateListener(type, LoadState.ERROR)
                return@launch
            }
            started = true
            items += page
            hasNext = page.size == pageSize
            stateListener(type, LoadState.COMPLETE)
            dataListener(items.toList())
        }
    }
}
