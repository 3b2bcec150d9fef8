/*
 * Lists Tinkoff payment outcomes, each tied to a fixed string value with a tinkoff prefix.
 */
package com.yandex.payment.sdk.ui.common

enum class TinkoffState(val value: String) {
    SUCCESS("tinkoff/SUCCESS"),
    APPOINTED("tinkoff/APPOINTED"),
    CANCEL("tinkoff/CANCEL"),
    REJECT("tinkoff/REJECT"),
    ERROR_RESUME("tinkoff/ERROR_RESUME");

    companion object
}
