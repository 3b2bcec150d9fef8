/*
 * FuelingOrder is a serializable value holder for one fueling order: order and column ids, the
 * amount in money and litres, the fuel, the order and user ranges, the station and the counter
 * algorithm. Equality and hashing are written out by hand over all nine properties, including the
 * private orderRange, so two orders match only when every field matches.
 */
package ru.elranor.android.sdk.navigator.view.views.fueling.dto

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.OrderRange
import ru.elranor.android.sdk.navigator.models.data.UserOrder
import ru.elranor.android.sdk.navigator.models.response.CounterAlgorithm

class FuelingOrder(
    val orderId: String,
    val columnId: Int,
    val sum: Double,
    val litre: Double,
    val fuel: Fuel?,
    private val orderRange: OrderRange?,
    val userRange: UserOrder?,
    val stationId: String?,
    val counterAlgorithm: CounterAlgorithm
) : Serializable {
    /**
     * Folds each field in with the usual 31 multiplier, using 0 for null fields, over the same
     * fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = orderId.hashCode()
        result = 31 * result + columnId
        result = 31 * result + sum.hashCode()
        result = 31 * result + litre.hashCode()
        result = 31 * result + (fuel?.hashCode() ?: 0)
        result = 31 * result + (orderRange?.hashCode() ?: 0)
        result = 31 * result + (userRange?.hashCode() ?: 0)
        result = 31 * result + (stationId?.hashCode() ?: 0)
        result = 31 * result + counterAlgorithm.hashCode()
        return result
    }

    override fun toString(): String {
        return "FuelingOrder(orderId=$orderId, columnId=$columnId, sum=$sum, litre=$litre, fuel=$fuel, orderRange=$orderRange, userRange=$userRange, stationId=$stationId, counterAlgorithm=$counterAlgorithm)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FuelingOrder) return false

        if (orderId != other.orderId) return false
        if (columnId != other.columnId) return false
        // Double.compareTo is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0;
        // this matches Double.hashCode, keeping equal orders at equal hash codes.
        if (sum.compareTo(other.sum) != 0) return false
        if (litre.compareTo(other.litre) != 0) return false
        if (fuel != other.fuel) return false
        if (orderRange != other.orderRange) return false
        if (userRange != other.userRange) return false
        if (stationId != other.stationId) return false
        if (counterAlgorithm != other.counterAlgorithm) return false

        return true
    }
}
