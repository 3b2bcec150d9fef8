/*
 * Carries two required host strings, read from the JSON keys "regular" and "pci_dss".
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HostsWithPciDss(
    @Json(name = "regular")
    val regular: String,
    @Json(name = "pci_dss")
    val pciDss: String,
)
