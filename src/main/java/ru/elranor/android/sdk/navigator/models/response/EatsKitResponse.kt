/*
 * Holds a nested, serializable reply with flags, URLs and an optional delivery address.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class EatsKitResponse(
    val enable: Boolean?,
    val path: String?,
    val deliveryAddress: DeliveryAddressResponse?,
    val checkLocation: Boolean?,
    val checkCars: Boolean?,
    val landingUrl: String?,
    val preloadUrl: String?,
):Serializable{
    /**
     * Title and address text may be null, but coordinate may not.
     */
    data class DeliveryAddressResponse(
        val title: String?,
        val fullAddress: String?,
        val coordinate: Coordinate
    ): Serializable{
        /**
         * Longitude comes before latitude, and both are required.
         */
        data class Coordinate(
            val lon: Double,
            val lat: Double
        ): Serializable
    }
}
