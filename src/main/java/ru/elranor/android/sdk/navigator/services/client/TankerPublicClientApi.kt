/*
 * Declares the calls the host app and the station card make to the station server: payment
 * account, goods stores, taximeter home and limit, user profile, self-refuel confirmation, map
 * price settings, intro story and promo banner. Each call suspends, so it must run inside a
 * coroutine.
 */
package ru.elranor.android.sdk.navigator.services.client

import retrofit2.Response
import ru.elranor.android.sdk.navigator.models.data.IntroStory
import ru.elranor.android.sdk.navigator.models.data.MapPrices
import ru.elranor.android.sdk.navigator.models.data.StoreInfo
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation
import ru.elranor.android.sdk.navigator.models.request.MapPricesRequest
import ru.elranor.android.sdk.navigator.models.response.BannerInfoResponse
import ru.elranor.android.sdk.navigator.models.response.TaximeterResponse

/** The part of the station server's API that the host app and the station card call. */
interface TankerPublicClientApi {
    suspend fun getPaymentAccountInfo(): TaximeterResponse
    suspend fun getGoodsStores(goodsId: String): List<StoreInfo>
    suspend fun getTaximeterHome(latitude: Double, longitude: Double): Taximeter.Home
    suspend fun getTaximeterLimit(): Taximeter.Limit
    suspend fun getUserProfileInformation(): UserProfileInformation
    suspend fun refueledSelf(orderId: String)
    suspend fun setMapPrices(state: Boolean, fuel: String?)
    suspend fun getIntroStory(): IntroStory
    suspend fun getMapPrices(request: MapPricesRequest): MapPrices
    /**
     * This is the only call that returns a whole Response rather than its parsed body, so the
     * caller reads the status code and body itself.
     */
    suspend fun getPromoBanner(latitude: Double, longitude: Double, region: String?): Response<BannerInfoResponse>
}
