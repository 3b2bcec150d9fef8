/*
 * Defines singleton pre-order failures, each built with no message and no cause.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.paying

sealed class PreOrderException : Throwable(null as Throwable?) {
    object OfferNull: PreOrderException()
    object ErrorCreateOrder: PreOrderException()
    object DebtError: PreOrderException()
}
