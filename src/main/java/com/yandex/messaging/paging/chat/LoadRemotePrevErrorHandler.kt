/*
 * Reports a failed remote load to the given callback as onError, dropping the error code.
 */
package com.yandex.messaging.paging.chat

import com.yandex.messaging.paging.PagedDataSource

internal class LoadRemotePrevErrorHandler(
    private val callback: PagedDataSource.Callback<*>,
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        callback.onError()
    }
}
