/*
 * Runs deep link, offer and along-route searches through ClientApi, reshaping the route into the
 * request the API takes. No method checks the status code or throws. A missing body becomes an
 * empty list, null or an empty SearchRouteResponse.
 */
package ru.elranor.android.sdk.navigator.data.repository

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.DeepLink
import ru.elranor.android.sdk.navigator.models.response.SearchDataRequest
import ru.elranor.android.sdk.navigator.models.response.SearchDeepLinkRequest
import ru.elranor.android.sdk.navigator.models.response.SearchOfferResponse
import ru.elranor.android.sdk.navigator.models.response.SearchRouteRequest
import ru.elranor.android.sdk.navigator.models.response.SearchRouteResponse
import ru.elranor.android.sdk.navigator.services.client.ClientApi

class SearchOnRouteRepository {

    /**
     * Read from TankerSdk.sdkComponent when the repository is created, so the SDK component must
     * exist by then.
     */
    private val clientApi: ClientApi = TankerSdk.sdkComponent.clientApi

    suspend fun searchDeepLink(
        request: SearchDeepLinkRequest
    ): List<DeepLink> {
        val response = clientApi.searchDeepLink(request)
        return response.body() ?: emptyList()
    }

    suspend fun searchOffers(lat: Double, lon: Double): SearchOfferResponse? {
        val response = clientApi.searchOffers(lat = lat, lon = lon)
        return response.body()
    }

    suspend fun searchOnRoute(payload: SearchRouteRequest): SearchRouteResponse {
        val dataRequest = SearchDataRequest(
            routeId = payload.routeId,
            filterId = payload.filterId,
            route = payload.route.map { listOf(it.lat, it.lon) }
        )
        val response = clientApi.searchOnRoute(dataRequest)
        return response.body() ?: SearchRouteResponse(null, emptyList())
    }
}
