package com.yandex.messaging.paging

/** Pages of items around a key, loaded in the background; each load answers its callback once. */
interface PagedDataSource<T> {
    fun loadInitial(callback: Callback<T>)

    fun loadNext(key: Any, pageSize: Int, callback: Callback<T>)

    fun loadPrevious(key: Any, pageSize: Int, callback: Callback<T>)

    /** Stops the loads in progress. */
    fun destroy()

    interface Callback<T> {
        fun onResult(result: LoadResult<T>)

        fun onError()
    }

    /** A page: its items and whether more lie after and before it. */
    class LoadResult<T>(val items: List<T>, val hasNext: Boolean, val hasPrev: Boolean) {
        companion object {
            fun <T> empty(): LoadResult<T> = LoadResult(emptyList(), hasNext = false, hasPrev = false)
        }
    }
}
