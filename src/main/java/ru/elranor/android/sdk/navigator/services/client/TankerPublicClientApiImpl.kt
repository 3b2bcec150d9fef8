/*
 * Adapts ClientApi calls to the TankerPublicClientApi interface. Most methods pass their arguments
 * through and hand the Retrofit response to mapResponse with the shared converter, which yields
 * the body type the interface declares. refueledSelf and setMapPrices call through and return
 * nothing. getIntroStory and getMapPrices return the ClientApi result unchanged. getPromoBanner
 * passes the raw Response back, so its caller reads the status itself.
 */
package ru.elranor.android.sdk.navigator.services.client

import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler as ResponseConverter
import ru.elranor.android.sdk.navigator.data.network.exception.mapResponse
import retrofit2.Response
import ru.elranor.android.sdk.navigator.models.data.IntroStory
import ru.elranor.android.sdk.navigator.models.data.MapPrices
import ru.elranor.android.sdk.navigator.models.data.StoreInfo
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation
import ru.elranor.android.sdk.navigator.models.request.MapPricesRequest
import ru.elranor.android.sdk.navigator.models.response.BannerInfoResponse
import ru.elranor.android.sdk.navigator.models.response.TaximeterResponse

class TankerPublicClientApiImpl constructor(
    private val clientApi: ClientApi,
    private val responseConverter: ResponseConverter
) : TankerPublicClientApi {

    /**
     * Builds a new converter with its no-argument constructor, so callers need supply only a
     * ClientApi.
     */
    constructor(clientApi: ClientApi) : this(clientApi, ResponseConverter())

    override suspend fun getPaymentAccountInfo(): TaximeterResponse =
        clientApi.paymentTaximeter().mapResponse(responseConverter)

    override suspend fun getGoodsStores(goodsId: String): List<StoreInfo> =
        clientApi.getGoodsStores(goodsId).mapResponse(responseConverter).stores

    override suspend fun getTaximeterHome(latitude: Double, longitude: Double): Taximeter.Home =
        clientApi.getTaximeterHome(
            latitude = latitude,
            longitude = longitude,
        ).mapResponse(responseConverter)

    override suspend fun getTaximeterLimit(): Taximeter.Limit =
        clientApi.getTaximeterLimit().mapResponse(responseConverter)

    override suspend fun getUserProfileInformation(): UserProfileInformation =
        clientApi.getUserProfileInformation().mapResponse(responseConverter)

    override suspend fun refueledSelf(orderId: String) {
        // Any value the call returns is not read here, and the function completes as Unit.
        clientApi.refueledSelf(orderId)
    }

    override suspend fun setMapPrices(state: Boolean, fuel: String?) {
        clientApi.setMapPrices(state, fuel)
    }

    override suspend fun getIntroStory(): IntroStory =
        clientApi.getIntroStory()

    override suspend fun getMapPrices(request: MapPricesRequest): MapPrices =
        clientApi.getMapPrices(request)

    override suspend fun getPromoBanner(
        latitude: Double,
        longitude: Double,
        region: String?,
    ): Response<BannerInfoResponse> =
        clientApi.getPromoBanner(
            latitude = latitude,
            longitude = longitude,
            region = region
        )
}
