/*
 * A map object for a station that also acts as a placemark item. It checks whether a point lies in
 * its payment radius or inside its polygon. It gives the placemark side an id and a point even
 * when the base object's values are null. Equality and hashing extend the base class with name,
 * tags and zIndex.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.util.UUID
import geo.distance.GeoDistance
import map.PlacemarkItem
import geo.util.containsPolygon

class StationPoint : MapObject(), PlacemarkItem {

    var oid: String? = null
    var tags: List<String>? = null
    var name: String? = null
    var polygon: List<Point>? = null
    var brand: String? = null
    var iconUrl: String? = null
        private set
    var geoObjectUri: String? = null

    var paymentRadius: Double? = null
    var searchPinRadius: Double? = null

    var discounts: List<StationDiscount>? = null

    var directionTravel: String? = null

    var zIndex: Float? = null

    var pin: StationPin? = null

    /**
     * The nullable location, point and radius are all passed to GeoDistance as they are.
     */
    fun containsPaymentRadius(point: Point?): Boolean {
        return GeoDistance.isInRadius(location, point, paymentRadius)
    }

    /**
     * Returns false when no polygon is set, without calling the geometry check.
     */
    fun containsPolygon(point: Point): Boolean {
        return polygon?.let {
            containsPolygon(it, point)
        } ?: false
    }

    /**
     * While id is null, each call makes a fresh random id, so repeated calls can return different
     * values.
     */
    override fun getObjectId(): String = id ?: generateRandomId()

    /**
     * A missing location yields a new default Point instead of null.
     */
    override fun getPoint(): Point = location ?: Point()

    val discountsAreNotEmpty: Boolean
        get() = discounts?.isNotEmpty() == true

    /**
     * Besides the base class check, only name, tags and zIndex are compared, so two points that
     * differ only in brand, polygon or discounts are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        when (other) {
            !is StationPoint -> return false
            else -> {
                if (!super.equals(other)) return false
                else {
                    if (name != other.name) return false
                    if (tags != other.tags) return false
                    if (zIndex != other.zIndex) return false
                }
            }
        }

        return true
    }

    /**
     * Folds the same three fields as equals into the base hash, using 0 for nulls, so points that
     * are equal also hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (zIndex?.hashCode() ?: 0)
        return result
    }

    private companion object {
        // Random UUID without dashes, used when the station has no id.
        fun generateRandomId(): String {
            return UUID.randomUUID().toString().replace("-", "")
        }
    }
}
