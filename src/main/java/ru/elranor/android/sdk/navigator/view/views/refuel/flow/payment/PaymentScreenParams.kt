/*
 * Describes which payment screen to open and with what data, as one of three Serializable variants
 * of a sealed class, so a caller can branch on it exhaustively with when and pass it along as a
 * Serializable value. Each variant writes its own toString, equals and hashCode over all of its
 * fields, which gives it the value equality a data class would have.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse

sealed class PaymentScreenParams : Serializable {

    /**
     * The constructor chosen sets didRestore: the one-argument form starts a new payment with both
     * flags false, and the two-argument form marks a payment being restored and also records
     * fromRedirectUrl.
     */
    class OrderPay : PaymentScreenParams {

        val orderBuilder: OrderBuilder
        val didRestore: Boolean
        val fromRedirectUrl: Boolean

        constructor(orderBuilder: OrderBuilder) : super() {
            this.orderBuilder = orderBuilder
            didRestore = false
            fromRedirectUrl = false
        }

        constructor(orderBuilder: OrderBuilder, fromRedirectUrl: Boolean) : super() {
            this.orderBuilder = orderBuilder
            didRestore = true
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

        /**
         * Fields are combined as in a data class, with each boolean counted as 1 or 0; for an
         * orderBuilder hash h, didRestore true and fromRedirectUrl false, the result is (31h + 1)
         * * 31 + 0 = 961h + 31.
         */
        override fun hashCode(): Int {
            var result = orderBuilder.hashCode()
            result = 31 * result + (if (didRestore) 1 else 0)
            result = 31 * result + (if (fromRedirectUrl) 1 else 0)
            return result
        }
    }

    class GooglePay : PaymentScreenParams {

        val amount: Double
        val googlePayResponse: GooglePayResponse

        constructor(amount: Double, googlePayResponse: GooglePayResponse) : super() {
            this.amount = amount
            this.googlePayResponse = googlePayResponse
        }

        override fun toString(): String {
            return "GooglePay(amount=$amount, googlePayResponse=$googlePayResponse)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GooglePay) return false

            // Double.compareTo is used instead of ==, so two NaN amounts count as equal and 0.0
            // differs from -0.0, which agrees with the Double.hashCode used below.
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

    /**
     * Carries only the order, with equality and hash taken from orderBuilder alone.
     */
    class SelectPayment : PaymentScreenParams {

        val orderBuilder: OrderBuilder

        constructor(orderBuilder: OrderBuilder) : super() {
            this.orderBuilder = orderBuilder
        }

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

}
