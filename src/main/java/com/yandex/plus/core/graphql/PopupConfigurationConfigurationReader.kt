/*
 * Builds PopupConfigurationQuery.Configuration from its type name plus a Fragments holder, whose
 * single fragment PopupConfigurationFragmentReader parses from the same response object.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.PopupConfigurationFragment

internal object PopupConfigurationConfigurationReader : Function1<ResponseReader,
	PopupConfigurationQuery.Configuration> {
  /**
   * If readFragment returns null, !! throws, so the popup configuration fragment is required.
   */
  override fun invoke(reader: ResponseReader): PopupConfigurationQuery.Configuration = {
    val __typename = reader.readString(PopupConfigurationQuery.Configuration.fields[0])!!
    val fragments = PopupConfigurationQuery.Configuration.Fragments(
      popupConfigurationFragment =
        reader.readFragment<PopupConfigurationFragment>(PopupConfigurationQuery.Configuration.Fragments.fields[0])
        { reader -> PopupConfigurationFragmentReader.invoke(reader) }!!
    )
    PopupConfigurationQuery.Configuration(
      __typename = __typename,
      fragments = fragments
    )
  }()
}
