package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

/** A car of the user's garage as the settings answer names it for the fuel filter. */
data class Car(
    val id: String,
    val title: String,
    val objectLayer: Int = 0,
    val tags: List<String>?,
    val filters: List<Filter>?,
    val filterImageUrl: String?,
) : Serializable {

    /** The object ids of one map layer that the car's filter shows. */
    data class Filter(val layer: Int, val ids: List<String>) : Serializable
}
