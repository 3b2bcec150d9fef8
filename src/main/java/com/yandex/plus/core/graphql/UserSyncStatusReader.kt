/*
 * Builds a UserSyncStatusData from an Apollo ResponseReader. It reads the first two response
 * fields in order: the typename, then a raw status string. The raw string is matched against the
 * USER_SYNC_STATUS raw values.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import type.USER_SYNC_STATUS
import usersync.UserSyncStatusData

internal object UserSyncStatusReader : Function1<ResponseReader, UserSyncStatusData> {
    override fun invoke(reader: ResponseReader): UserSyncStatusData {
        val responseFields = UserSyncStatusData.responseFields
        // Both reads assert non-null, so a missing typename or status string throws
        // NullPointerException.
        val typename = reader.readString(responseFields[0])!!
        val rawValue = reader.readString(responseFields[1])!!
        var status: USER_SYNC_STATUS? = null
        // Linear scan over every constant; the first constant whose rawValue equals the string
        // wins.
        for (candidate in USER_SYNC_STATUS.values()) {
            if (candidate.rawValue == rawValue) {
                status = candidate
                break
            }
        }
        // Unrecognised raw values map to UNKNOWN__
        return UserSyncStatusData(typename, status ?: USER_SYNC_STATUS.UNKNOWN__)
    }
}
