/*
 * Names the two kinds of payment as parcelable values; each maps to a fixed PaymentMethod through
 * its paymentMethod getter.
 */
package com.yandex.plus.pay.ui.core.api.feature.payment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
public sealed class PlusPayPaymentType : Parcelable {

    public object InApp : PlusPayPaymentType() {
        override val paymentMethod: PaymentMethod
            get() = PaymentMethod.GOOGLE_PLAY
    }

    /**
     * Native always reports CARD, whatever paymentMethodId holds, null included.
     */
    public data class Native(
        val paymentMethodId: String?
    ) : PlusPayPaymentType() {
        override val paymentMethod: PaymentMethod
            get() = PaymentMethod.CARD
    }

    public abstract val paymentMethod: PaymentMethod
}
