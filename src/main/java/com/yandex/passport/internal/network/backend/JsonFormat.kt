/*
 * Shared Json instance that ignores unknown incoming fields and encodes null properties explicitly
 * instead of leaving them out.
 */
package com.yandex.passport.internal.network.backend

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

@OptIn(ExperimentalSerializationApi::class)
val jsonFormat = Json {
    ignoreUnknownKeys = true
    explicitNulls = true
}
