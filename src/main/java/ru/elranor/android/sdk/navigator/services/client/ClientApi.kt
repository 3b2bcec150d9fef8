/*
 * Declares the HTTP endpoints the SDK calls, grouped by area: stations and map, orders, history,
 * debts, payment methods, user data, banners, taxi drivers, attendant shifts, route search and the
 * push socket address. Methods that return Response<T> hand back any HTTP status without throwing.
 * Callers can pass them to mapResponse, which returns the body only on success and otherwise
 * throws the TankerApiException chosen by ApiExceptionHandler. Methods that return a plain type,
 * or nothing, make Retrofit throw HttpException on any non-2xx status instead, and that mapping is
 * skipped. Null @Query and @Field arguments are left out of the request, and non-null ones are
 * sent as their text form.
 */
package ru.elranor.android.sdk.navigator.services.client

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import ru.elranor.android.sdk.navigator.models.data.AddedLoyalties
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData
import ru.elranor.android.sdk.navigator.models.data.CorpVehiclesInfo
import ru.elranor.android.sdk.navigator.models.data.Debt
import ru.elranor.android.sdk.navigator.models.data.DeepLink
import ru.elranor.android.sdk.navigator.models.data.DiscountGroup
import ru.elranor.android.sdk.navigator.models.data.IntroStory
import ru.elranor.android.sdk.navigator.models.data.LoyaltyCardInfo
import ru.elranor.android.sdk.navigator.models.data.MapPrices
import ru.elranor.android.sdk.navigator.models.data.Menu
import ru.elranor.android.sdk.navigator.models.data.OrderKind
import ru.elranor.android.sdk.navigator.models.data.OrderStatisticResponse
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.OrderHistoryDetails
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.models.data.PromoCodeContent
import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.models.data.RefuellerShift
import ru.elranor.android.sdk.navigator.models.data.StationFeedback
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.models.data.TipsSource
import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import ru.elranor.android.sdk.navigator.models.data.XivaResponse
import ru.elranor.android.sdk.navigator.models.request.MapPricesRequest
import ru.elranor.android.sdk.navigator.models.request.TaximeterHomeLimitRequest
import ru.elranor.android.sdk.navigator.models.response.ActiveOrder
import ru.elranor.android.sdk.navigator.models.response.BannerInfoResponse
import ru.elranor.android.sdk.navigator.models.response.CancelResponse
import ru.elranor.android.sdk.navigator.models.response.MapResponse
import ru.elranor.android.sdk.navigator.models.response.ColumnStatusResponse
import ru.elranor.android.sdk.navigator.models.response.CreateOrderResponse
import ru.elranor.android.sdk.navigator.models.response.GoodsStoresResponse
import ru.elranor.android.sdk.navigator.models.response.HistoryResponse
import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse
import ru.elranor.android.sdk.navigator.models.response.OrderRestoreResponse
import ru.elranor.android.sdk.navigator.models.response.PaymentsResponse
import ru.elranor.android.sdk.navigator.models.response.SearchDataRequest
import ru.elranor.android.sdk.navigator.models.response.SearchDeepLinkRequest
import ru.elranor.android.sdk.navigator.models.response.SearchOfferResponse
import ru.elranor.android.sdk.navigator.models.response.SearchRouteResponse
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.models.response.TaximeterResponse
import ru.elranor.android.sdk.navigator.models.response.ValidatorResponse

/**
 * The station server's client API (Retrofit). Built by TankerClientApiFactory against the base URL
 * of TankerSdk.environment; every request passes Request.buildTankerRequest (headers, token).
 */
interface ClientApi {

    // Stations
    /** The server's constructor dialog (shown by the developer tool ConstructorDialogDebugActivity); none when the body is empty. */
    @GET("api/constructor/dialog")
    suspend fun getConstructorDialog(): Response<ConstructorViewData>

    /**
     * Through mapResponse, a 404 becomes ResourceNotFoundError. A 2xx answer with no body becomes
     * UnknownError, because code 200 falls to the handler's else branch.
     */
    @GET("api/station/info")
    suspend fun station(@Query("stationId") stationId: String): Response<StationInfo>

    /**
     * Plain return type, so a non-2xx answer throws HttpException rather than a
     * TankerApiException; page is sent as its number, for example page=2.
     */
    @GET("api/station/feedbacks")
    suspend fun getFeedbacks(@Query("stationId") stationId: String, @Query("page") page: Int): StationFeedback

    /**
     * Both values go in the query string of a POST with no body, for example like=false; the
     * answer is parsed straight into LikesInfo.
     */
    @POST("api/station/like")
    suspend fun likeStation(@Query("stationId") stationId: String, @Query("like") like: Boolean): StationInfo.LikesInfo

    /**
     * Response-typed, so a 2xx answer without a body shows up as a null body() rather than an
     * exception, unless it goes through mapResponse.
     */
    @GET("api/station/stores")
    suspend fun getGoodsStores(@Query("stationId") stationId: String): Response<GoodsStoresResponse>

    /**
     * lat, lon and the four corner coordinates are always sent, while userLat and userLon drop out
     * when null. zoom is sent as Float text such as 12.5.
     */
    @GET("api/menu")
    suspend fun getMenu(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("userLat") userLat: Double?,
        @Query("userLon") userLon: Double?,
        @Query("neLat") northEastLat: Double,
        @Query("neLon") northEastLon: Double,
        @Query("swLat") southWestLat: Double,
        @Query("swLon") southWestLon: Double,
        @Query("zoom") zoom: Float,
    ): Menu

    /** The map's objects: the stations (and cities) that the map shows. */
    @GET("api/map/objects")
    suspend fun getMapObjects(): MapResponse

    /**
     * The request object becomes the POST body through the Retrofit converter, and a non-2xx
     * answer throws HttpException.
     */
    @POST("api/map/prices")
    suspend fun getMapPrices(@Body request: MapPricesRequest): MapPrices

    /**
     * state is sent as true or false, and a null fuel leaves out the fuel parameter. The body is
     * read as Unit, so only the status code tells the outcome.
     */
    @POST("api/map/prices/state")
    suspend fun setMapPrices(@Query("state") state: Boolean, @Query("fuel") fuel: String?): Response<Unit>

    // Orders
    @FormUrlEncoded
    @POST("api/order/create")
    suspend fun createOrder(
        @Field("order_id") order_id: String,
        @Field("order_type") order_type: OrderType?,
        @Field("order_volume") order_volume: Double?,
        @Field("station_id") station_id: String,
        @Field("column") column: Int,
        @Field("fuel_id") fuel_id: String,
        @Field("payment_method_id") payment_method_id: String,
        @Field("billing_type") billing_type: String,
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("accuracy") accuracy: Float,
        @Field("google_pay_token") google_pay_token: String?,
        @Field("ma_pass_token") ma_pass_token: String?,
        @Field("ma_pass_order_no") ma_pass_order_no: String?,
        @Field("car_number") car_number: String?,
        @Field("phone") phone: String?,
        @Field("recipient_phone") recipient_phone: String?,
        @Field("tips_value") tips_value: Double?,
        @Field("split") split: Boolean?,
        @Field("split_days") split_days: Int?,
        @Field("carwash_offer_id") carwash_offer_id: String?,
        @Field("vehicle_id") vehicle_id: String?,
        @Field("long_distance_alert") long_distance_alert: String?,
    ): Response<CreateOrderResponse>

    /**
     * Throws HttpException on a non-2xx answer. A 2xx answer whose data is null still yields
     * status Unknown through OrderPollingResponse.status.
     */
    @GET("api/order/polling")
    suspend fun polling(@Query("orderId") orderId: String): OrderPollingResponse

    /**
     * orderId goes in the query string of a POST, and the result is parsed straight into
     * CancelResponse, so a non-2xx answer throws.
     */
    @POST("api/order/cancel")
    suspend fun cancel(@Query("orderId") orderId: String): CancelResponse

    /**
     * With mapResponse, a 2xx answer without a body throws UnknownError; a caller that reads
     * body() directly gets null instead.
     */
    @GET("api/order/restore")
    suspend fun restoreOrder(): Response<OrderRestoreResponse>

    @GET("api/order/restore/all")
    suspend fun restoreOrders(): Response<List<ActiveOrder>>

    /**
     * column, lat and lon are always sent, while carNumber and phone are left out when null; a
     * non-2xx answer throws HttpException.
     */
    @GET("api/order/postpay")
    suspend fun getOfferPostpay(
        @Query("orderId") orderId: String,
        @Query("stationId") stationId: String,
        @Query("column") column: Int,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("carNumber") carNumber: String?,
        @Query("phone") phone: String?,
    ): ColumnStatusResponse

    @POST("api/order/refueled-self")
    suspend fun refueledSelf(@Query("orderId") orderId: String): Response<Unit>

    /**
     * reasons is sent as one form field per element, so a list of a and b gives
     * reasons=a&reasons=b. A null or empty list sends no reasons field, and a null noRefueller or
     * notAnonymous is dropped.
     */
    @FormUrlEncoded
    @POST("api/order/feedback")
    suspend fun sendFeedback(
        @Field("orderId") orderId: String,
        @Field("stars") stars: Int,
        @Field("reasons") reasons: List<String>?,
        @Field("noRefueller") noRefueller: Boolean?,
        @Field("notAnonymous") notAnonymous: Boolean?,
    ): Response<Unit>

    /**
     * paymentType is sent as the TipsSource constant's name, for example History. tipsSum is sent
     * as Double text, for example 100.0, and a null tipsRecipient or msisdn is omitted.
     */
    @FormUrlEncoded
    @POST("api/order/tips")
    suspend fun sendTips(
        @Field("orderId") orderId: String,
        @Field("tipsSum") tipsSum: Double,
        @Field("tipsRecipient") tipsRecipient: String?,
        @Field("msisdn") msisdn: String?,
        @Field("paymentType") paymentType: TipsSource,
    ): Response<Unit>

    @GET("api/order/tips/suggestions")
    suspend fun getSuggestionsByStationId(@Query("stationId") stationId: String): Refueller.Contacts

    /**
     * Response-typed; with mapResponse, a 404 becomes ResourceNotFoundError and a 400 or 422
     * becomes InvalidInputError.
     */
    @GET("api/order/validator")
    suspend fun getValidator(@Query("validatorId") validatorId: String): Response<ValidatorResponse>

    /**
     * Both values travel in the query string; the body is read as Unit, so the status code alone
     * tells whether the call went through.
     */
    @POST("api/order/sbp/bank")
    suspend fun setSbpBankName(@Query("orderId") orderId: String, @Query("bank") bankName: String): Response<Unit>

    /**
     * Same shape as setSbpBankName: orderId and error go in the query, and only the status code
     * comes back.
     */
    @POST("api/order/sbp/error")
    suspend fun setSbpError(@Query("orderId") orderId: String, @Query("error") error: String): Response<Unit>

    /**
     * giftUsed, preview and split are non-null and always sent as true or false. Every nullable
     * argument, such as promoCode or tips, is left out when null. With mapResponse, a status the
     * handler does not list, such as 409, ends as UnknownError.
     */
    @GET("api/order/checkout")
    suspend fun getPaymentCheckout(
        @Query("orderId") orderId: String,
        @Query("cardId") cardId: Int,
        @Query("orderType") orderType: OrderType?,
        @Query("volume") volume: Double?,
        @Query("fuelType") fuelType: String?,
        @Query("station") station: String?,
        @Query("promoCode") promoCode: String?,
        @Query("giftToken") giftToken: String?,
        @Query("amount") amount: Double?,
        @Query("liters") liters: Double?,
        @Query("giftUsed") giftUsed: Boolean,
        @Query("sbpFee") sbpFee: Double?,
        @Query("tips") tips: Int?,
        @Query("preview") preview: Boolean,
        @Query("split") split: Boolean,
        @Query("comment") comment: String?,
    ): Response<PaymentCheckout>

    /**
     * branchId and columnId are always sent. query, limit and offset drop out when null, so the
     * paging parameters can be left off entirely.
     */
    @GET("api/order/vehicles")
    suspend fun getVehicles(
        @Query("cardId") cardId: String,
        @Query("orderType") orderType: String,
        @Query("branchId") branchId: Int,
        @Query("columnId") columnId: Int,
        @Query("query") query: String?,
        @Query("limit") limit: Int?,
        @Query("offset") offset: Int?,
    ): Response<CorpVehiclesInfo>

    // History
    @GET("api/history")
    suspend fun history(@Query("page") page: Int, @Query("token") token: String?, @Query("animated") animated: Boolean): Response<HistoryResponse>

    /**
     * token is omitted when null, while forDays is always sent; a non-2xx answer throws
     * HttpException.
     */
    @GET("api/history/statistic")
    suspend fun getOrdersStatistic(@Query("token") token: String?, @Query("forDays") forDays: Boolean): OrderStatisticResponse

    @GET("api/history/details")
    suspend fun getOrderDetails(@Query("orderId") orderId: String): OrderHistoryDetails

    @GET("api/history/split")
    suspend fun getSplits(): Split.DebtInfoResponse

    /**
     * The body is read as Unit, so the answer is the status code alone, for example checked
     * through isSuccessful.
     */
    @GET("api/history/split/status")
    suspend fun getSplitOrderStatus(@Query("orderId") orderId: String): Response<Unit>

    @POST("api/history/split/payoff")
    suspend fun payOffSplit(@Query("orderId") orderId: String): Response<Unit>

    // Debts
    @GET("api/debt")
    suspend fun getDebtInfo(): Response<Debt.Response>

    /**
     * Plain return type: a non-2xx answer throws HttpException, and otherwise the body is parsed
     * into Debt.PurchaseToken.
     */
    @POST("api/debt/off")
    suspend fun debtOff(@Query("orderId") orderId: String): Debt.PurchaseToken

    /**
     * Takes the same orderId plus a token query; the body is read as Unit, so the status code is
     * the whole answer.
     */
    @GET("api/debt/off/status")
    suspend fun debtOffStatus(@Query("orderId") orderId: String, @Query("token") token: String): Response<Unit>

    // Payment methods, wallet
    @GET("api/payments")
    suspend fun payments(
        @Query("stationId") stationId: String?,
        @Query("orderKind") orderKind: OrderKind?,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
    ): Response<PaymentsResponse>

    /**
     * Both values travel in the query string; with mapResponse, a 401 or 403 becomes
     * UnauthorisedRequestError.
     */
    @POST("api/payments/select")
    suspend fun setPayment(@Query("type") paymentType: String, @Query("id") id: String): Response<Unit>

    /**
     * A DELETE with no body; the method is identified only by its type and id query values.
     */
    @DELETE("api/payments")
    suspend fun deletePayment(@Query("type") methodType: String, @Query("id") methodId: String): Response<Unit>

    @POST("api/payments/plus")
    suspend fun enablePlus(@Query("accountId") accountId: String, @Query("enable") enable: Boolean): Response<Unit>

    // User, discounts, loyalty cards
    @GET("api/user/settings")
    suspend fun getSettings(
        @Query("id") id: String?,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("payWithDebt") payWithDebt: Boolean,
    ): UserSettings

    /**
     * A null fuelId sends the POST with no fuelId parameter at all.
     */
    @POST("api/user/settings/fuel")
    suspend fun setSettings(@Query("fuelId") fuelId: String?): Response<Unit>

    @POST("api/user/training")
    suspend fun setTraining(@Query("training") training: String): Response<Unit>

    @GET("api/user/profile")
    suspend fun getUserProfileInformation(): Response<UserProfileInformation>

    @GET("api/user/loyalty/added")
    suspend fun getAddedLoyaltyCards(@Query("userId") userId: String, @Query("lat") lat: Double, @Query("lon") lon: Double): Response<AddedLoyalties>

    /**
     * Plain list return type, so a non-2xx answer throws HttpException; userId, lat and lon are
     * always sent.
     */
    @GET("api/user/discounts")
    suspend fun getDiscounts(@Query("userId") userId: String, @Query("lat") lat: Double, @Query("lon") lon: Double): List<DiscountGroup>

    @GET("api/user/discounts/all")
    suspend fun getDiscountsAndLoyaltyCards(@Query("userId") userId: String, @Query("lat") lat: Double, @Query("lon") lon: Double): List<DiscountGroup>

    @GET("api/user/loyalty")
    suspend fun getLoyaltyCards(@Query("userId") userId: String, @Query("lat") lat: Double, @Query("lon") lon: Double): List<DiscountGroup>

    @GET("api/user/loyalty/info")
    suspend fun getLoyaltyCardInfo(@Query("id") id: String): LoyaltyCardInfo

    @DELETE("api/user/loyalty")
    suspend fun deleteLoyalty(@Query("id") loyaltyId: String): Response<Unit>

    /**
     * The coupon and location go in the query string rather than a form body; only the status code
     * comes back.
     */
    @POST("api/user/coupon")
    suspend fun setCoupon(@Query("coupon") coupon: String, @Query("lat") lat: Double, @Query("lon") lon: Double): Response<Unit>

    @GET("api/user/coupon/content")
    suspend fun getPromoCodeContent(): PromoCodeContent

    // Banners, stories
    @GET("api/banner")
    suspend fun getPromoBanner(@Query("lat") latitude: Double, @Query("lon") longitude: Double, @Query("region") region: String?): Response<BannerInfoResponse>

    @GET("api/story/intro")
    suspend fun getIntroStory(): IntroStory

    // Taxi drivers
    @GET("api/taximeter/payment")
    suspend fun paymentTaximeter(): Response<TaximeterResponse>

    /**
     * latitude and longitude are sent as lat and lon, and the status code is left for the caller
     * to check.
     */
    @GET("api/taximeter/home")
    suspend fun getTaximeterHome(@Query("lat") latitude: Double, @Query("lon") longitude: Double): Response<Taximeter.Home>

    @GET("api/taximeter/limit")
    suspend fun getTaximeterLimit(): Response<Taximeter.Limit>

    /**
     * Same path as the GET above; this POST sends the new limit as a body serialized by the
     * converter.
     */
    @POST("api/taximeter/limit")
    suspend fun setTaximeterLimit(@Body request: TaximeterHomeLimitRequest): Response<Unit>

    // Attendant shifts
    @GET("api/refueller/session")
    suspend fun refullerCurrentSession(@Query("sessionId") sessionId: String, @Query("lat") lat: Double, @Query("lon") lon: Double): Response<RefuellerShift.Session>

    /**
     * dateStart and dateEnd are sent exactly as given, with no formatting here. The answer is
     * parsed straight into a Session, so a non-2xx answer throws.
     */
    @POST("api/refueller/session/start")
    suspend fun refuellerStartSession(
        @Query("stationId") stationId: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("dateStart") dateStart: String,
        @Query("dateEnd") dateEnd: String,
    ): RefuellerShift.Session

    /**
     * Declares no return type, so it returns Unit, but Retrofit still throws HttpException on a
     * non-2xx answer.
     */
    @POST("api/refueller/session/pause")
    suspend fun refullerPauseSession(@Query("sessionId") sessionId: String, @Query("pause") pause: Boolean)

    /**
     * Like pause, it returns no result but throws on a non-2xx answer; latitude and longitude go
     * out as lat and lon.
     */
    @POST("api/refueller/session/stop")
    suspend fun refuellerStopSession(@Query("sessionId") sessionId: String, @Query("lat") latitude: Double, @Query("lon") longitude: Double)

    @DELETE("api/refueller")
    suspend fun refuellerRemove(): Response<Unit>

    // The refueller's cabinet
    @GET("api/refueller")
    suspend fun getRefueller(): Refueller.Account

    /**
     * page is required; a non-2xx answer throws HttpException instead of reaching
     * ApiExceptionHandler.
     */
    @GET("api/refueller/transactions")
    suspend fun getRefuellerTransactions(@Query("page") page: Int): Refueller.TransactionList

    @GET("api/refueller/session/restore")
    suspend fun refullerRestoreSession(): Response<RefuellerShift.Session>

    /**
     * Response-typed; with mapResponse, a 404 becomes ResourceNotFoundError and a 502, 503 or 504
     * becomes ServiceUnavailableError.
     */
    @GET("api/refueller/station")
    suspend fun refullerStationSearch(@Query("lat") lat: Double, @Query("lon") lon: Double): Response<RefuellerShift.Station>

    // Search along a route
    @POST("api/search/deeplink")
    suspend fun searchDeepLink(@Body request: SearchDeepLinkRequest): Response<List<DeepLink>>

    @GET("api/search/offers")
    suspend fun searchOffers(@Query("lat") lat: Double, @Query("lon") lon: Double): Response<SearchOfferResponse>

    /**
     * The search data becomes the POST body through the converter, and both status and body are
     * left to the caller.
     */
    @POST("api/search/route")
    suspend fun searchOnRoute(@Body request: SearchDataRequest): Response<SearchRouteResponse>

    // Order status push socket
    @GET("api/xiva/url")
    suspend fun xivaUrl(): Response<XivaResponse>
}
