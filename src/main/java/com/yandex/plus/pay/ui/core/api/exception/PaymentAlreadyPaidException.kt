/*
 * Parcelable exception with a fixed message for an already paid offer.
 */
package com.yandex.plus.pay.ui.core.api.exception

import kotlinx.parcelize.Parcelize

@Parcelize
public class PaymentAlreadyPaidException : PlusPayUIException("User has already paid for this offer")
