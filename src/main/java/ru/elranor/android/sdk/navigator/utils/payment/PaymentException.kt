/*
 * A closed set of payment failures as singleton Throwables with no message or cause, so a when
 * expression can match them exhaustively.
 */
package ru.elranor.android.sdk.navigator.utils.payment

sealed class PaymentException : Throwable(null, null) {
    object VerifyCardException : PaymentException()
    object SelectMethodException : PaymentException()
    object CardBoundException : PaymentException()
    object GooglePayException : PaymentException()
    object BindGoogleTokenError : PaymentException()
}
