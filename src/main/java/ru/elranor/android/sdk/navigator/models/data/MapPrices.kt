/*
 * Price strings keyed by string, with a time-to-live in seconds.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class MapPrices(

    val prices: Map<String, String>,
    val ttlInSeconds: Int

) : Serializable
