/*
 * Payment failures as singleton Throwable objects with no message or cause; callers tell them
 * apart by type.
 */
package ru.elranor.android.sdk.navigator.domain.payment

abstract class PaymentException : Throwable(null, null) {

    object CardBoundException : PaymentException()

    object SelectMethodException : PaymentException()

    object VerifyCardException : PaymentException()

    object BindGoogleTokenError : PaymentException()

    object GooglePayException : PaymentException()
}
