/*
 * Holds an optional ThemedImage read from the "overlay_message_selfie_image" key, and the value
 * stays null when that key is absent.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.sdk.rconfig.model.ThemedImage

@JsonClass(generateAdapter = true)
internal data class KycOnlinePhotoImagesConfig(
    @Json(name = "overlay_message_selfie_image")
    val selfieBottomSheetImage: ThemedImage?
)
