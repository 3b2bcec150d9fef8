/*
 * Serializable parameters that choose how the payment screen starts: paying an order, picking a
 * payment method for an order, or a Google Pay payment with an amount and its response. Because
 * the class is sealed, a when over it can cover every case without an else branch, as the view
 * model does. Each subclass writes toString, equals and hashCode by hand over all its fields, so
 * two params of the same subclass with equal fields compare equal and hash alike.
 */
package ru.elranor.android.sdk.navigator.view.views.payment

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse

sealed class PaymentScreenParams : Serializable {
    /**
     * The constructor chosen sets didRestore. The one-argument form always marks a fresh payment
     * with no redirect. The two-argument form always marks a restored payment and takes
     * fromRedirectUrl from the caller.
     */
    class OrderPay : PaymentScreenParams {
        val orderBuilder: OrderBuilder
        val didRestore: Boolean
        val fromRedirectUrl: Boolean

        constructor(
            orderBuilder: OrderBuilder
        ) {
            this.orderBuilder = orderBuilder
            this.didRestore = false
            this.fromRedirectUrl = false
        }

        constructor(
            orderBuilder: OrderBuilder,
            fromRedirectUrl: Boolean
        ) {
            this.orderBuilder = orderBuilder
            this.didRestore = true
            this.fromRedirectUrl = fromRedirectUrl
        }

        override fun toString(): String {
            return "OrderPay(orderBuilder=$orderBuilder, didRestore=$didRestore, fromRedirectUrl=$fromRedirectUrl)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OrderPay) return false

            if (orderBuilder != other.orderBuilder) return false
            if (didRestore != other.didRestore) return false
            if (fromRedirectUrl != other.fromRedirectUrl) return false

            return true
        }

        override fun hashCode(): Int {
            var result = orderBuilder.hashCode()
            // Each boolean adds 1 or 0. For example, with builder hash h, didRestore true and
            // fromRedirectUrl false give (31*h + 1)*31 + 0.
            result = 31 * result + (if (didRestore) 1 else 0)
            result = 31 * result + (if (fromRedirectUrl) 1 else 0)
            return result
        }
    }

    class SelectPayment(orderBuilder: OrderBuilder) : PaymentScreenParams() {
        /**
         * The setter is private and nothing in this class assigns the property again, so it keeps
         * the builder given at construction.
         */
        var orderBuilder: OrderBuilder = orderBuilder
            private set

        override fun toString(): String {
            return "SelectPayment(orderBuilder=$orderBuilder)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectPayment) return false

            if (orderBuilder != other.orderBuilder) return false

            return true
        }

        override fun hashCode(): Int {
            return orderBuilder.hashCode()
        }
    }

    class GooglePay(
        val amount: Double,
        val googlePayResponse: GooglePayResponse
    ) : PaymentScreenParams() {
        override fun toString(): String {
            return "GooglePay(amount=$amount, googlePayResponse=$googlePayResponse)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GooglePay) return false

            // compareTo uses total ordering, unlike ==: NaN equals NaN, and 0.0 differs from -0.0.
            // This matches Double.hashCode below, so equal objects always hash alike.
            if (amount.compareTo(other.amount) != 0) return false
            if (googlePayResponse != other.googlePayResponse) return false

            return true
        }

        override fun hashCode(): Int {
            var result = amount.hashCode()
            result = 31 * result + googlePayResponse.hashCode()
            return result
        }
    }
}
