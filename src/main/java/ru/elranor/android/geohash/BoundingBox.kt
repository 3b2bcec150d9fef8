/*
 * Holds a latitude/longitude rectangle, sorting each coordinate pair into min and max fields so
 * corners may arrive in any order. These four fields alone drive equality, hashing, a four-corner
 * text form and Parcel serialization, where write order and CREATOR read order must stay matched.
 */
package ru.elranor.android.geohash

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import kotlin.math.max
import kotlin.math.min

open class BoundingBox(
    lat1: Double,
    lat2: Double,
    lon1: Double,
    lon2: Double
) : Parcelable {

    /**
     * Sorting here means lat1 = 10.0, lat2 = -5.0 yields minLatitude -5.0 and maxLatitude 10.0; as
     * public vars the fields keep this order only until reassigned.
     */
    @JvmField
    var minLatitude: Double = min(lat1, lat2)

    @JvmField
    var maxLatitude: Double = max(lat1, lat2)

    @JvmField
    var minLongitude: Double = min(lon1, lon2)

    @JvmField
    var maxLongitude: Double = max(lon1, lon2)

    /**
     * Either location may be the south-west corner, since the primary constructor sorts both
     * pairs.
     */
    constructor (from: Location, to: Location) : this(
        from.latitude,
        to.latitude,
        from.longitude,
        to.longitude
    )

    final override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Exact class match keeps equality symmetric, as a subclass of this open class never
        // equals a plain box.
        if (o == null || javaClass != o.javaClass) return false

        val that = o as BoundingBox

        if (minLatitude != that.minLatitude) return false
        if (maxLatitude != that.maxLatitude) return false
        if (minLongitude != that.minLongitude) return false
        return maxLongitude == that.maxLongitude
    }

    final override fun hashCode(): Int {
        var result: Int
        var temp: Long
        // Each double's 64-bit pattern is folded to 32 bits by xoring its halves, then merged with
        // the 31-multiplier scheme.
        temp = java.lang.Double.doubleToLongBits(minLatitude)
        result = (temp xor temp.ushr(32)).toInt()
        temp = java.lang.Double.doubleToLongBits(maxLatitude)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        temp = java.lang.Double.doubleToLongBits(minLongitude)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        temp = java.lang.Double.doubleToLongBits(maxLongitude)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        return result
    }

    final override fun toString(): String {
        // Top means maxLatitude and left means minLongitude.
        val topLeft = Location("javaClass")
        topLeft.latitude = maxLatitude
        topLeft.longitude = minLongitude

        val topRight = Location("javaClass")
        topRight.latitude = maxLatitude
        topRight.longitude = maxLongitude

        val bottomLeft = Location("javaClass")
        bottomLeft.latitude = minLatitude
        bottomLeft.longitude = minLongitude

        val bottomRight = Location("javaClass")
        bottomRight.latitude = minLatitude
        bottomRight.longitude = maxLongitude

        return "{topLeft: $topLeft, topRight: $topRight, bottomLeft: $bottomLeft, bottomRight: $bottomRight}"
    }

    // Written in constructor argument order so that createFromParcel restores the same box
    final override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(minLatitude)
        parcel.writeDouble(maxLatitude)
        parcel.writeDouble(minLongitude)
        parcel.writeDouble(maxLongitude)
    }

    final override fun describeContents(): Int {
        return 0
    }

    class BoundingBoxCreator : Parcelable.Creator<BoundingBox?> {
        override fun createFromParcel(parcel: Parcel): BoundingBox {
            // Reads doubles in write order; the constructor re-sorts values already sorted,
            // leaving them unchanged.
            return BoundingBox(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<BoundingBox?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: BoundingBoxCreator =
            BoundingBoxCreator()
    }


}
