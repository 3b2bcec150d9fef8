/*
 * Builds an UpsaleQuery.Upsale from one response object. It reads the type name and then the
 * UpsaleFragment, using UpsaleFragmentReader, and wraps them in a Fragments holder.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.UpsaleFragment

@Suppress("ktlint")
internal object UpsaleDataUpsaleReader : Function1<ResponseReader, UpsaleQuery.Upsale> {
  override fun invoke(reader: ResponseReader): UpsaleQuery.Upsale {
    // A missing type name or fragment throws NullPointerException because of the non-null
    // assertions.
    val __typename: String = reader.readString(UpsaleQuery.Upsale.RESPONSE_FIELDS[0])!!
    val upsaleFragment: UpsaleFragment = reader.readFragment<UpsaleFragment>(UpsaleQuery.Upsale.Fragments.RESPONSE_FIELDS[0]) {
      UpsaleFragmentReader.invoke(it)
    }!!
    val __fragments: UpsaleQuery.Upsale.Fragments = UpsaleQuery.Upsale.Fragments(upsaleFragment)
    return UpsaleQuery.Upsale(
      __typename,
      __fragments
    )
  }
}
