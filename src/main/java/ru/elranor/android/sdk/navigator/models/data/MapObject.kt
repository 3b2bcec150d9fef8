/*
 * Serializable map point with an id, location, type and layer; equality and hashing cover all four
 * fields, and a payment-radius check uses the location.
 */
package ru.elranor.android.sdk.navigator.models.data

import geo.util.isInRadius
import java.io.Serializable

open class MapObject : Serializable {

    var id: String? = null
    var location: Point? = null
    var objectType: Int? = null
    var objectLayer: Int = 0

    /**
     * Two objects are equal only when id, location, objectType and objectLayer all match, and a
     * null matches a null.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other !is MapObject) {
            false
        } else {
            if (id != other.id)
                return false
            if (location != other.location)
                return false
            if (objectType != other.objectType)
                return false
            if (objectLayer != other.objectLayer)
                return false

            true
        }
    }

    /**
     * Mixes the same four fields as equals with factor 31, counting nulls as 0; for example, null
     * id and location, type 2 and layer 1 give 63.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (objectType ?: 0)
        result = 31 * result + objectLayer
        return result
    }

    // Whether the user is within the payment radius around this object's location.
    fun containsPaymentRadius(
        userLocation: Point?,
        paymentRadius: Double?
    ): Boolean {
        return location.isInRadius(userLocation, paymentRadius)
    }

}
