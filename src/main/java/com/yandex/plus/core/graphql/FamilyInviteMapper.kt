/*
 * Builds a FamilyInvite from a required string, an optional WebViewInvite parsed by
 * WebViewInviteMapper, and a required cancellation-reason string matched against the enum
 * rawValues.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.InviteToFamilyWebUrlQuery.FamilyInvite
import type.INVITE_CANCELLATION_REASON

internal object FamilyInviteMapper : Function1<ResponseReader, FamilyInvite> {
    /**
     * The WebViewInvite is read without !!, so a missing object stays null, while a null in either
     * of the other two fields throws.
     */
    override fun invoke(reader: ResponseReader): FamilyInvite = FamilyInvite(
      reader.readString(FamilyInvite.RESPONSE_FIELDS[0])!!,
      reader.readObject(FamilyInvite.RESPONSE_FIELDS[1], WebViewInviteMapper),
      reader.readString(FamilyInvite.RESPONSE_FIELDS[2])!!.let { rawValue ->
        // Unmatched raw values fall back to UNKNOWN__
        INVITE_CANCELLATION_REASON.values().firstOrNull { it.rawValue == rawValue }
          ?: INVITE_CANCELLATION_REASON.UNKNOWN__
      }
    )
}
