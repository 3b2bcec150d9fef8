/*
 * Serializable validator response model with all fields optional, plus a fallback order range for
 * when none is provided.
 */
package ru.elranor.android.sdk.navigator.models.response

import ru.elranor.android.sdk.navigator.models.data.OrderRangeItem
import java.io.Serializable

data class ValidatorResponse(
    val title: String? = null,
    val description: String? = null,
    val rollCount: Int? = null,
    val orderRange: OrderRangeItem? = null,
    val url3ds: String? = null,
    val algoritm: String? = null,
): Serializable {
    /**
     * Returns orderRange, or a new OrderRangeItem built from 0.0, 99.0 and 1.0 when it is null.
     */
    fun getOrderRangeOrDefault(): OrderRangeItem =
        orderRange ?: OrderRangeItem(0.0, 99.0, 1.0)
}
