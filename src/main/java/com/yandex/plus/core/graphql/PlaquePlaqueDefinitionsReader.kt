/*
 * Turns PlaqueDefinitions parsing into a function object, which PlaqueDataMapper passes as its
 * readFragment callback.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.PlaqueDefinitions

@Suppress("ktlint")
internal object PlaquePlaqueDefinitionsReader : Function1<ResponseReader, fragment.PlaqueDefinitions> {
  override fun invoke(reader: ResponseReader): fragment.PlaqueDefinitions = PlaqueDefinitions.invoke(reader)
}
