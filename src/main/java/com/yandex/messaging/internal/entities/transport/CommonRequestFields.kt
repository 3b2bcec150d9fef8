/*
 * Holds fields shared by transport requests, mapped for kotlinx.serialization, for Moshi JSON
 * under capitalized key names, and with ProtoField tags 1 to 3.
 */
package com.yandex.messaging.internal.entities.transport

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.messaging.sdk.OriginService
import kotlinx.serialization.Serializable
import proto.ProtoField

/**
 * JvmOverloads lets Java callers leave out userIp and origin, which then default to null and the
 * Android origin value; isRetry has no default and must be passed.
 */
@Serializable
@JsonClass(generateAdapter = true)
data class CommonRequestFields @JvmOverloads constructor(
    @ProtoField(tag = 1)
    @Json(name = "IsRetry")
    @JvmField
    var isRetry: Boolean,

    @ProtoField(tag = 2)
    @Json(name = "UserIp")
    @JvmField
    var userIp: String? = null,

    @ProtoField(tag = 3)
    @Json(name = "Origin")
    @JvmField
    var origin: Int = OriginService.ANDROID.value
)
