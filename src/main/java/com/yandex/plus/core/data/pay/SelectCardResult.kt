/*
 * Parcelable outcome of selecting a card: success with a payment method id, an error whose code
 * and status may be null, or cancel.
 */
package com.yandex.plus.core.data.pay

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class SelectCardResult : Parcelable {

    @Parcelize
    data class Success(
        val paymentMethodId: String
    ) : SelectCardResult()

    @Parcelize
    data class Error(
        val message: String,
        val code: Int?,
        val status: String?,
        val kind: String,
        val trigger: String,
    ) : SelectCardResult()

    @Parcelize
    object Cancel : SelectCardResult()
}
