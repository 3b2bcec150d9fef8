/*
 * Groups the fuel price, order range item, user order, full-tank source, optional currency symbol
 * and showClose flag into one Serializable value.
 */
package ru.elranor.android.sdk.navigator.view.views.tanksizechanger

import java.io.Serializable
import ru.elranor.android.sdk.navigator.Constants.FullTankSource
import ru.elranor.android.sdk.navigator.models.data.OrderRangeItem
import ru.elranor.android.sdk.navigator.models.data.UserOrder

/**
 * Java serialization of an instance succeeds only if every property type, including
 * OrderRangeItem, UserOrder and FullTankSource, is itself serializable.
 */
data class TankSizeChangerArguments(
    val fuelPrice: Double,
    val orderRangeItem: OrderRangeItem,
    val userOrder: UserOrder,
    val source: FullTankSource,
    val currencySymbol: String?,
    val showClose: Boolean,
): Serializable
