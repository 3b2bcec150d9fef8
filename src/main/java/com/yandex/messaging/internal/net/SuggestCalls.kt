package com.yandex.messaging.internal.net

import com.yandex.messaging.internal.entities.GetSuggestData
import com.yandex.messaging.internal.entities.GetSuggestParam

/** The users whose names match the query, other than the user; a failure gives no data. */
suspend fun AuthorizedApiCalls.getSuggest(params: GetSuggestParam) = call("get_suggest", params, GetSuggestData::class.java)
