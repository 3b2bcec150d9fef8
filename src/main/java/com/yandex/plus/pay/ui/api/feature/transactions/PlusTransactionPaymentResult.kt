/*
 * Sealed Parcelable payment outcome with success, error and cancel cases, so a when over it is
 * exhaustive.
 */
package com.yandex.plus.pay.ui.api.feature.transactions

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

public sealed interface PlusTransactionPaymentResult : Parcelable {

    @Parcelize
    public data class Success(
        public val successScreenSkipped: Boolean,
        public val buttonId: String?
    ) : PlusTransactionPaymentResult

    @Parcelize
    public data class Error(
        public val error: PlusTransactionError,
        public val errorScreenSkipped: Boolean
    ) : PlusTransactionPaymentResult

    /**
     * Cancel carries no data, so one object instance serves every cancellation.
     */
    @Parcelize
    public object Cancel : PlusTransactionPaymentResult
}
