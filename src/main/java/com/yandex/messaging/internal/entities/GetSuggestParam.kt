package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** The users to suggest: those whose names match [query]. */
class GetSuggestParam(@Json(name = "query") val query: String)
