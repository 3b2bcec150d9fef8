/*
 * Error kinds for a pre-order step, each a singleton with null message and cause.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.paying

sealed class PreOrderException : Throwable(null as Throwable?) {
    object OfferNull : PreOrderException()
    object ErrorCreateOrder : PreOrderException()
    object DebtError : PreOrderException()
}
