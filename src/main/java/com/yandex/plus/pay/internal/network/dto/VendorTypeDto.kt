/*
 * Maps vendor strings in JSON to enum constants by their @SerializedName values. UNKNOWN carries
 * @DefaultEnumValue and has no @SerializedName.
 */
package com.yandex.plus.pay.internal.network.dto

import com.google.gson.annotations.SerializedName
import com.yandex.plus.home.common.network.adapter.DefaultEnumValue

internal enum class VendorTypeDto {
    @SerializedName("APP_STORE")
    APP_STORE,

    @SerializedName("GOOGLE_PLAY")
    GOOGLE_PLAY,

    @SerializedName("MICROSOFT_STORE")
    MICROSOFT_STORE,

    @SerializedName("YANDEX")
    YANDEX,

    @DefaultEnumValue
    UNKNOWN
}
