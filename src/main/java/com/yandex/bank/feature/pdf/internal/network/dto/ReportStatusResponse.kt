/*
 * Response body holding the required report object, parsed by the generated Moshi adapter.
 */
package com.yandex.bank.feature.pdf.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportStatusResponse(

    @Json(name = "report")
    val report: ReportResponse,
)
