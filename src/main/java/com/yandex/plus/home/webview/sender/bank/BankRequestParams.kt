/*
 * Gson request body for a bank call that nests geolocation under "geo".
 */
package com.yandex.plus.home.webview.sender.bank

import com.google.gson.annotations.SerializedName

data class BankRequestParams(
    @field:SerializedName("geo")
    val geolocationParams: GeolocationParams,
)
