/*
 * Holds the list of input parameter values read from the "values" JSON key.
 */
package com.yandex.bank.feature.pdf.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InputParametersValues(
    @Json(name = "values")
    val values: List<InputParametersValue>
)
