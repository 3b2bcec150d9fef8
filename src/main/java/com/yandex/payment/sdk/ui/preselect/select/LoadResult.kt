package com.yandex.payment.sdk.ui.preselect.select

import com.yandex.payment.sdk.core.data.PaymentKitError

/** What a load from the backend gave: the data or the error. */
sealed class LoadResult<out T> {
    data class Success<T>(val data: T) : LoadResult<T>()
    data class Error(val error: PaymentKitError) : LoadResult<Nothing>()
}
