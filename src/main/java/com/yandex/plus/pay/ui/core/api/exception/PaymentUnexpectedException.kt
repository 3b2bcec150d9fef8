/*
 * Parcelable exception with a fixed message for unexpected payment errors.
 */
package com.yandex.plus.pay.ui.core.api.exception

import kotlinx.parcelize.Parcelize

@Parcelize
public class PaymentUnexpectedException : PlusPayUIException("Unexpected error during payment")
