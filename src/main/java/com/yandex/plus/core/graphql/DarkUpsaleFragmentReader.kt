/*
 * Turns DarkUpsaleFragment parsing into a function object, so UpsaleDataDarkUpsaleReader can pass
 * it as the readFragment callback.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.DarkUpsaleFragment

@Suppress("ktlint")
internal object DarkUpsaleFragmentReader : Function1<ResponseReader, fragment.DarkUpsaleFragment> {
  override fun invoke(reader: ResponseReader): fragment.DarkUpsaleFragment = DarkUpsaleFragment.invoke(reader)
}
