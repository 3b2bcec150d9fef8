/*
 * Wraps the map from event key to token pair under the JSON key events_mapping.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class AdjustEventsMapping(
    @Json(name = "events_mapping")
    val eventsMapping: Map<String, AdjustEventTokenData>
)
