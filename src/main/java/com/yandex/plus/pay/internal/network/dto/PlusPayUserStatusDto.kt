package com.yandex.plus.pay.internal.network.dto

import ug.a_2

/**
 * uid is always present, while login and familyRole may be null.
 */
internal data class PlusPayUserStatusDto(
    @a_2("uid") val uid: Long,
    @a_2("login") val login: String?,
    @a_2("familyRole") val familyRole: FamilyRoleDto?,
    @a_2("features") val features: List<FeatureDto>
)
