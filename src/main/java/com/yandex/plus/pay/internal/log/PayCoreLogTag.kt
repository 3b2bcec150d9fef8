/*
 * Pay core log tags, all reported under one group name.
 */
package com.yandex.plus.pay.internal.log

import com.yandex.plus.core.analytics.logging.LogTag

public enum class PayCoreLogTag : LogTag {
    OFFERS, IN_APP_PAYMENT, NATIVE_PAYMENT, PARTNER_PAYMENT, UPSALE, FAMILY, CONTACTS;

    override val groupName: String get() = "PlusPay"
}
