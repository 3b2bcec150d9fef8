/*
 * Holds a named, tagged city location and exposes its id and location through the GeoObject
 * interface.
 */
package ru.elranor.android.sdk.navigator.models.data

import geo.GeoObject
import java.io.Serializable

data class CityPoint(
    val id: String,
    val name: String,
    val location: Point,
    val tags: List<String>
): Serializable, GeoObject{
    override fun getObjectId(): String = id
    override fun getPoint(): Point = location
}
