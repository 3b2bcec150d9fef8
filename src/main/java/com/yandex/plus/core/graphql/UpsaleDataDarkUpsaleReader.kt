/*
 * Builds an UpsaleQuery.DarkUpsale from one response object. It reads the type name and then the
 * DarkUpsaleFragment, using DarkUpsaleFragmentReader, and puts the fragment into a Fragments
 * holder next to the name.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.DarkUpsaleFragment

@Suppress("ktlint")
internal object UpsaleDataDarkUpsaleReader : Function1<ResponseReader, UpsaleQuery.DarkUpsale> {
  override fun invoke(reader: ResponseReader): UpsaleQuery.DarkUpsale {
    // Both reads use non-null assertions, so a missing type name or fragment throws
    // NullPointerException and no object is built.
    val __typename: String = reader.readString(UpsaleQuery.DarkUpsale.RESPONSE_FIELDS[0])!!
    val darkUpsaleFragment: DarkUpsaleFragment = reader.readFragment<DarkUpsaleFragment>(UpsaleQuery.DarkUpsale.Fragments.RESPONSE_FIELDS[0]) {
      DarkUpsaleFragmentReader.invoke(it)
    }!!
    val __fragments: UpsaleQuery.DarkUpsale.Fragments = UpsaleQuery.DarkUpsale.Fragments(darkUpsaleFragment)
    return UpsaleQuery.DarkUpsale(
      __typename,
      __fragments
    )
  }
}
