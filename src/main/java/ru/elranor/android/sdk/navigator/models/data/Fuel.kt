/*
 * Serializable fuel description in which every constructor field has a default, so it can be built
 * with no arguments.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class Fuel(
    val id: String = "",
    val name: String = "",
    val marka: String = "",
    val iconUrl: String? = null,
    val objectLayer: Int = 0,
    val unit: String? = null,
    val unitId: FuelVolumeUnit? = null,
    val notification: String? = null,
) : Serializable {

    /**
     * Computed on each read by joining marka and name with one space, e.g. marka "A", name "95"
     * gives "A 95".
     */
    val fullName: String
        get() = "$marka $name"

    companion object {
        const val CAR_WASH_PRODUCT_ID = "carwash"
    }
}
