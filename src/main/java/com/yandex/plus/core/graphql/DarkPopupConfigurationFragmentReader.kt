/*
 * Wraps DarkPopupConfigurationFragment.invoke in a reader object so PopupDarkConfigurationReader
 * can pass it to readFragment.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.DarkPopupConfigurationFragment

internal object DarkPopupConfigurationFragmentReader : Function1<ResponseReader,
	DarkPopupConfigurationFragment> {
  override fun invoke(reader: ResponseReader): DarkPopupConfigurationFragment =
      DarkPopupConfigurationFragment.invoke(reader)
}
