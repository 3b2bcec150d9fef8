/*
 * Holds immutable data classes describing debts: a Response pairs a Total summary with a list of
 * OrderItem entries, each bundling an order, card, fuel, station and optional user and payment
 * settings. All classes shown implement java.io.Serializable.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

/**
 * An object with no members of its own, used only to group the nested classes.
 */
object Debt {

    data class Response(
        val total: Total,
        val items: List<OrderItem>,
    ) : Serializable

    data class Total(
        val debtSum: Double,
        val count: Int,
        val currencySymbol: String?,
    ) : Serializable

    /**
     * Total and each OrderItem carry their own nullable currencySymbol.
     */
    data class OrderItem(
        val order: Order,
        val card: Card,
        val fuel: Fuel,
        val station: Station,
        val user: User?,
        val paymentSdk: TankerPaymentSdkSettings?,
        val currencySymbol: String?,
    ) : Serializable

    data class Order(
        val id: String,
        val dateCreate: String,
        val litreCompleted: Double,
        val debtSumPaidCard: Double,
        val sumPaidCompleted: Double,
    ) : Serializable

    data class Card(
        val id: String,
        val pan: String,
    ) : Serializable

    data class Fuel(
        val id: String,
        val marka: String,
        val price: String,
    ) : Serializable

    data class Station(
        val name: String?,
        val iconUrl: String,
        val brandName: String?,
    ) : Serializable

    data class User(
        val id: String?,
        val login: String?,
    ) : Serializable


    data class PurchaseToken(
        val trustPurchaseToken: String,
    ) : Serializable
}
