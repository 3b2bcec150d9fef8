/*
 * Wraps the JSON "hosts" array as a list that Moshi decodes element by element.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BackupHostsWithPciDss(
    @Json(name = "hosts") val hosts: List<HostsWithPciDss>
)
