/*
 * Reads a WebViewInvite as three required strings in RESPONSE_FIELDS order, and any null throws
 * through !!; the whole object may still be absent in FamilyInviteMapper, which reads it without
 * !!.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.InviteToFamilyWebUrlQuery.WebViewInvite

internal object WebViewInviteMapper : Function1<ResponseReader, WebViewInvite> {
    override fun invoke(reader: ResponseReader): WebViewInvite = WebViewInvite(
      reader.readString(WebViewInvite.RESPONSE_FIELDS[0])!!,
      reader.readString(WebViewInvite.RESPONSE_FIELDS[1])!!,
      reader.readString(WebViewInvite.RESPONSE_FIELDS[2])!!
    )
}
