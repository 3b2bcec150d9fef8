/*
 * Parcelable error value holding a message and a code that may be absent.
 */
package com.yandex.plus.pay.ui.api.feature.transactions

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
public data class PlusTransactionError(
    public val message: String,
    public val code: Int?
) : Parcelable
