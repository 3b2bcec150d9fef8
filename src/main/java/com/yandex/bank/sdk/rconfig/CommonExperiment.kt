package com.yandex.bank.sdk.rconfig

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A remote setting's value and when a new value takes effect.
 */
@JsonClass(generateAdapter = true)
data class CommonExperiment<T>(
    @Json(name = "data") val data: T,
    @Json(name = "apply_type") val applyType: ExperimentApplyType = ExperimentApplyType.LATEST
)

enum class ExperimentApplyType {
    /** Read once, when the config is created. */
    COLD_START,

    /** Re-read whenever the remote storage updates. */
    HOT_START,

    /** Read from the storages on every access. */
    LATEST
}
