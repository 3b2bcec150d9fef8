/*
 * Parcelable exception with a fixed message for network connection failures.
 */
package com.yandex.plus.pay.ui.core.api.exception

import kotlinx.parcelize.Parcelize

@Parcelize
public class PaymentConnectionException : PlusPayUIException("Payment went wrong because of network connection")
