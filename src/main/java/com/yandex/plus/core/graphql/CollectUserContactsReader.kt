/*
 * Reads CollectContactsWebUrlQuery.CollectUserContacts as three required strings and one required
 * boolean, passed to the constructor by position.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object CollectUserContactsReader : Function1<ResponseReader, CollectContactsWebUrlQuery.CollectUserContacts> {

    override fun invoke(responseReader: ResponseReader): CollectContactsWebUrlQuery.CollectUserContacts {
        // The argument order must match both RESPONSE_FIELDS indices 0 to 3 and the constructor
        // parameters. Any null field throws NullPointerException.
        return CollectContactsWebUrlQuery.CollectUserContacts(
            responseReader.readString(CollectContactsWebUrlQuery.CollectUserContacts.RESPONSE_FIELDS[0])!!,
            responseReader.readString(CollectContactsWebUrlQuery.CollectUserContacts.RESPONSE_FIELDS[1])!!,
            responseReader.readString(CollectContactsWebUrlQuery.CollectUserContacts.RESPONSE_FIELDS[2])!!,
            responseReader.readBoolean(CollectContactsWebUrlQuery.CollectUserContacts.RESPONSE_FIELDS[3])!!
        )
    }
}
