/*
 * Moshi-parsed record of a department, mapping snake_case JSON keys onto its id, name, owning
 * organization id, version and member count.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DepartmentData(
    @field:Json(name = "department_id")
    val id: Long,
    @field:Json(name = "name")
    val name: String,
    @field:Json(name = "organization_id")
    val organizationId: Long,
    @field:Json(name = "version")
    val version: Long,
    @field:Json(name = "members_count")
    val membersCount: Int
)
