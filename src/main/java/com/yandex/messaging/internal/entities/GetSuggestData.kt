package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** The users that the server suggests. */
class GetSuggestData(@Json(name = "users") val users: Array<UserData>? = null)
