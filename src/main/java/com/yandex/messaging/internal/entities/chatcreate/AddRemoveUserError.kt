/*
 * Moshi-mapped record of one add-or-remove user error, where every field may be missing from the
 * JSON.
 */
package com.yandex.messaging.internal.entities.chatcreate

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Each absent key simply leaves its property null.
 */
@JsonClass(generateAdapter = true)
internal class AddRemoveUserError(
    @Json(name = "guid")
    val guid: String? = null,
    @Json(name = "code")
    val code: String? = null,
    @Json(name = "group_ids")
    val groupIds: List<Long>? = null,
    @Json(name = "department_ids")
    val departmentIds: List<Long>? = null
)
