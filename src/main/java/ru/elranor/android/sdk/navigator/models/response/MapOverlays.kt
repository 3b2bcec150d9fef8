/*
 * Lists map overlays, each with a typed name, a URL and optional geohash settings, all
 * Serializable.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import com.google.gson.annotations.SerializedName

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultValue

data class MapOverlays(val overlays: List<Overlay>) : Serializable {

    data class Overlay(
        val name: OverlayTitle,
        val url: String,
        val geoHash: GeoHash?
    ) : Serializable

    /**
     * Gson's SerializedName maps the lowercase JSON names to Main, Discounts and Cities; Unknown
     * carries the EnumFallback annotation from the data converter package, imported here as
     * DefaultValue.
     */
    enum class OverlayTitle {
        @SerializedName("main") Main,
        @SerializedName("discounts") Discounts,
        @SerializedName("cities") Cities,
        @DefaultValue Unknown
    }

    data class GeoHash(
        val enable: Boolean?,
        val numberOfChars: Int,
        val ids: List<String>
    ) : Serializable
}
