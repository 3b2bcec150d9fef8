package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType

/** The card a payment type pays with; none for Google Play. */
internal fun PlusPayPaymentType.paymentMethodId(): String? = (this as? PlusPayPaymentType.Native)?.paymentMethodId
