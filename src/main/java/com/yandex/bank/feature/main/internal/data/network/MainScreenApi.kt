package com.yandex.bank.feature.main.internal.data.network

import com.yandex.bank.core.utils.dto.OldDataWithStatusResponse
import com.yandex.bank.feature.main.internal.data.network.dto.ScreenProductsRequest
import com.yandex.bank.feature.main.internal.data.network.dto.ScreenProductsResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** The bank server's products screen. */
internal interface MainScreenApi {

    @POST("v1/products/get_screen")
    suspend fun screenProducts(@Body request: ScreenProductsRequest): Result<OldDataWithStatusResponse<ScreenProductsResponse>>
}
