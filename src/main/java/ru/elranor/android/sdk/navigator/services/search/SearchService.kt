package ru.elranor.android.sdk.navigator.services.search

import ru.elranor.android.sdk.navigator.models.response.SearchRouteRequest
import ru.elranor.android.sdk.navigator.models.response.SearchRouteResponse

/** Finds the stations along a route; only the latest search calls back. */
interface SearchService {
    fun search(request: SearchRouteRequest, callback: (Result<SearchRouteResponse>) -> Unit)

    fun cancel()
}
