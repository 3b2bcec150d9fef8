/*
 * Enumerates the screens that can follow a successful payment.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.success

internal enum class SuccessFlowScreen {
    UPSALE,
    FAMILY_INVITATION,
    CONTACTS,
    SUCCESS,
}
