/*
 * Log tags of the pay UI, all reported under one group.
 */
package com.yandex.plus.pay.ui.core.internal.log

import com.yandex.plus.core.analytics.logging.LogTag

public enum class PayUILogTag : LogTag {
    TARIFFICATOR, PAYMENT, UPSALE, PAYMENT_METHOD, CHECKOUT, SELECT_CARD, FAMILY_INVITE, CONTACTS;

    /**
     * The same for every constant, so only the constant's name tells them apart.
     */
    override val groupName: String get() = "PlusPayUI"
}
