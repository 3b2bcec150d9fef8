/*
 * Defines the request parameter values as a sealed family of Moshi-serialized data classes. Each
 * one carries a parameter name and an InputParameterType, plus its own payload: free text, a
 * product reference, a date range or a single date. Callers can branch exhaustively on the sealed
 * type.
 */
package com.yandex.bank.feature.pdf.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

sealed interface InputParametersValue {
    @JsonClass(generateAdapter = true)
    data class InputParametersValueText(
        @Json(name = "name")
        val name: String,
        @Json(name = "type")
        val type: InputParameterType,
        @Json(name = "value")
        val value: String,
    ): InputParametersValue

    /**
     * productType and sourceSystem default to null, so a product parameter may carry only its
     * productId.
     */
    @JsonClass(generateAdapter = true)
    data class InputParametersValueProduct(
        @Json(name = "name")
        val name: String,
        @Json(name = "type")
        val type: InputParameterType,
        @Json(name = "productId")
        val productId: String,
        @Json(name = "productType")
        val productType: String? = null,
        @Json(name = "sourceSystem")
        val sourceSystem: String? = null,
    ): InputParametersValue

    /**
     * valueTo defaults to null, so a range may be sent with just its start date.
     */
    @JsonClass(generateAdapter = true)
    data class InputParametersValueDateRange(
        @Json(name = "name")
        val name: String,
        @Json(name = "type")
        val type: InputParameterType,
        @Json(name = "valueFrom")
        val valueFrom: String,
        @Json(name = "valueTo")
        val valueTo: String? = null,
    ): InputParametersValue

    @JsonClass(generateAdapter = true)
    data class InputParametersValueDate(
        @Json(name = "name")
        val name: String,
        @Json(name = "type")
        val type: InputParameterType,
        @Json(name = "value")
        val value: String,
    ): InputParametersValue
}
