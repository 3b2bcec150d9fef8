/*
 * Moshi-parsed record of a group, shaped like DepartmentData but keyed by group_id; every field is
 * required.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupData(
    @field:Json(name = "group_id")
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
