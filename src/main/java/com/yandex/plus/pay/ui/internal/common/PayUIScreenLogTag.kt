package com.yandex.plus.pay.ui.internal.common

import lt0.LogTag

internal enum class PayUIScreenLogTag : LogTag {
    PAYMENT_SCREEN,
    UPSALE_SCREEN,
    FAMILY_INVITE_SCREEN,
    CONTACTS_SCREEN,
    ;

    /**
     * The constant name is the log name, so renaming a constant changes log output.
     */
    override fun getName(): String = name

    override fun getGroupName(): String = "PAY_UI"
}
