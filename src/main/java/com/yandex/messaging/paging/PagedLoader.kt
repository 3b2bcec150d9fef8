package com.yandex.messaging.paging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Loads a list page by page: the first page, then each next one after the last item until a page
 * comes short. [load] gives the page of at most pageSize items after the item it is given (null:
 * from the start), or null when it fails; a failed load is done again by [retry]. [K] is the type
 * of the keys that the items are ordered by.
 */
class PagedLoader<K, T>(private val pageSize: Int, private val load: suspend (after: T?, pageSize: Int) -> List<T>?) {

    /** Told of each load's state, and of each page with all the items loaded so far. */
    interface PagedLoaderListener<in T> {
        fun onLoadStateChanged(loadType: LoadType, loadState: LoadState)

        fun onPageLoaded(items: List<T>?, loadType: LoadType, page: List<T>)
    }

    enum class LoadType { INIT, APPEND, PREPEND }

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

    private var typedListener: PagedLoaderListener<T>? = null

    /** Told of the loads from now on; a listener of any supertype of the items. */
    @Suppress("UNCHECKED_CAST")
    var listener: PagedLoaderListener<*>?
        get() = typedListener
        @JvmName("assignListener") set(value) {
            typedListener = value as PagedLoaderListener<T>?
        }

    fun setListener(listener: PagedLoaderListener<*>) {
        this.listener = listener
    }

    /** Loads again from the first page, in a scope of its own unless [start] gave one. */
    fun reload() {
        job?.cancel()
        items.clear()
        started = false
        hasNext = true
        start(scope ?: MainScope())
    }

    /** Stops loading for good. */
    fun release() {
        scope?.cancel()
        scope = null
    }

    /** The item at [index] is shown: the next page loads once the last item is (after the list's layout that shows it). */
    fun onItemRequested(index: Int) {
        if (index >= items.size - 1) scope?.launch { loadNext() }
    }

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
        typedListener?.onLoadStateChanged(type, LoadState.LOADING)
        job = scope.launch {
            val page = load(items.lastOrNull(), pageSize)
            if (page == null) {
                failed = type
                stateListener(type, LoadState.ERROR)
                typedListener?.onLoadStateChanged(type, LoadState.ERROR)
                return@launch
            }
            started = true
            items += page
            hasNext = page.size == pageSize
            stateListener(type, LoadState.COMPLETE)
            typedListener?.onLoadStateChanged(type, LoadState.COMPLETE)
            dataListener(items.toList())
            typedListener?.onPageLoaded(items.toList(), type, page)
        }
    }
}
