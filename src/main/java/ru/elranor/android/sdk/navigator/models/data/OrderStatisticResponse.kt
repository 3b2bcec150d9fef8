/*
 * One overall total, its per-item breakdown and a shared currency symbol.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class OrderStatisticResponse(
    val total: OrderStatistic,
    val items: List<OrderStatistic>,
    val currencySymbol: String?
) : Serializable
