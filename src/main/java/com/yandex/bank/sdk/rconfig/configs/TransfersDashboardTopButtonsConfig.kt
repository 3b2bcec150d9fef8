/*
 * Wraps the non-null list of QR buttons read under the buttons key.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

public data class TransfersDashboardTopButtonsConfig(
    @Json(name = "buttons") public val buttons: List<TransfersDashboardQrButton>,
)
