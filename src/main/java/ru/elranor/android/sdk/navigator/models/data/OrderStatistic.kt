/*
 * Totals for one group of orders: order count, litres, amounts paid and discounted, with optional
 * date and currency.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable
import java.util.Date

data class OrderStatistic(
    val id: String,
    val label: String?,
    val count: Int,
    val litre: Double,
    val sumPaid: Double,
    val sumDiscount: Double,
    val date: Date?,
    val currencySymbol: String?
) : Serializable
