/*
 * Adapts PopupConfigurationFragment.invoke to a reader object that
 * PopupConfigurationConfigurationReader passes to readFragment.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.PopupConfigurationFragment

internal object PopupConfigurationFragmentReader : Function1<ResponseReader, PopupConfigurationFragment> {
  override fun invoke(reader: ResponseReader): PopupConfigurationFragment =
      PopupConfigurationFragment.invoke(reader)
}
