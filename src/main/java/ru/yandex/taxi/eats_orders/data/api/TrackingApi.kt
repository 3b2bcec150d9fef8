/*
 * Retrofit calls that request orders at a full URL and with headers supplied on each call.
 * Responses come back as an untyped Call<Any>.
 */
package ru.yandex.taxi.eats_orders.data.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

import ru.yandex.taxi.eats_orders.data.dto.order.EatsOrdersParamDto

interface TrackingApi {
    @GET
    fun orders(
        @Url url: String,
        @HeaderMap headers: Map<String, String>
    ): Call<Any>

    /**
     * Same request shape, but sends the param object as the POST body.
     */
    @POST
    fun orders(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @Body param: EatsOrdersParamDto
    ): Call<Any>
}
