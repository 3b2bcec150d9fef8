/*
 * Log tags for the four pay UI screens; every tag reports one shared group name.
 */
package com.yandex.plus.pay.ui.internal.common

import com.yandex.plus.core.analytics.logging.LogTag

public enum class PayUIScreenLogTag : LogTag {
    PAYMENT_SCREEN, UPSALE_SCREEN, FAMILY_INVITE_SCREEN, CONTACTS_SCREEN;

    override val groupName: String get() = "PlusPayUI"
}
