/*
 * Turns UpsaleFragment parsing into a function object, which UpsaleDataUpsaleReader passes as its
 * readFragment callback.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.UpsaleFragment

@Suppress("ktlint")
internal object UpsaleFragmentReader : Function1<ResponseReader, fragment.UpsaleFragment> {
  override fun invoke(reader: ResponseReader): fragment.UpsaleFragment = UpsaleFragment.invoke(reader)
}
