/*
 * Names the two ways a payment can be made: GOOGLE_PLAY or CARD.
 */
package com.yandex.plus.pay.ui.core.api.feature.payment

public enum class PaymentMethod { GOOGLE_PLAY, CARD }
