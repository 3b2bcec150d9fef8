/*
 * Builds a PlaqueQuery.Plaque from one response object. It reads the type name and then the
 * PlaqueDefinitions fragment, using PlaquePlaqueDefinitionsReader, and wraps both in the Fragments
 * holder.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.PlaqueDefinitions

@Suppress("ktlint")
internal object PlaqueDataMapper : Function1<ResponseReader, PlaqueQuery.Plaque> {
  override fun invoke(reader: ResponseReader): PlaqueQuery.Plaque {
    // The non-null assertions here and on the fragment read throw NullPointerException if the
    // response lacks either field.
    val __typename: String = reader.readString(PlaqueQuery.Plaque.RESPONSE_FIELDS[0])!!
    val plaqueDefinitions: PlaqueDefinitions = reader.readFragment<PlaqueDefinitions>(PlaqueQuery.Plaque.Fragments.RESPONSE_FIELDS[0]) {
      PlaquePlaqueDefinitionsReader.invoke(it)
    }!!
    val __fragments: PlaqueQuery.Plaque.Fragments = PlaqueQuery.Plaque.Fragments(plaqueDefinitions)
    return PlaqueQuery.Plaque(
      __typename,
      __fragments
    )
  }
}
