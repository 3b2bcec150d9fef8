/*
 * Moshi-mapped permission lists of users, groups and departments, with equality based on array
 * contents.
 */
package com.yandex.messaging.internal.entities.chatcreate

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only users is required; groups and departments default to empty arrays when omitted.
 */
@JsonClass(generateAdapter = true)
internal data class Permissions(
    @field:Json(name = "users") val users: Array<String>,
    @field:Json(name = "groups") val groups: Array<Long> = emptyArray(),
    @field:Json(name = "departments") val departments: Array<Long> = emptyArray()
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Needs an exact class match, so objects of different runtime classes are never equal.
        if (javaClass != other?.javaClass) return false

        other as Permissions

        // The first array whose contents differ ends the comparison with false.
        if (!users.contentEquals(other.users)) return false
        if (!groups.contentEquals(other.groups)) return false
        if (!departments.contentEquals(other.departments)) return false

        return true
    }
}
