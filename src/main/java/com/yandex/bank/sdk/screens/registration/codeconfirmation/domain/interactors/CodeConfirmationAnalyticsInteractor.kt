/*
 * Declares the reporting calls of the code confirmation screen: the final result, cancel, retry,
 * support, and errors along with a numeric code.
 */
package com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors

internal interface CodeConfirmationAnalyticsInteractor {

    enum class ConfirmationCodeResult {
        OK,
        CANCEL,
        ERROR,
    }

    fun reportResult(result: ConfirmationCodeResult)

    fun reportCancel()

    fun reportRetry(retry: Boolean)

    fun reportSupport()

    fun reportError(throwable: Throwable, code: Int)
}
