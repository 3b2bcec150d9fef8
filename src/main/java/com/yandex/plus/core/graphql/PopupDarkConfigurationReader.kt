/*
 * Builds PopupConfigurationQuery.DarkConfiguration: it reads the type name, then has
 * DarkPopupConfigurationFragmentReader parse the dark popup fragment into a Fragments holder.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.DarkPopupConfigurationFragment

internal object PopupDarkConfigurationReader : Function1<ResponseReader,
	PopupConfigurationQuery.DarkConfiguration> {
  /**
   * Follows the same steps as PopupConfigurationConfigurationReader; a null fragment result throws
   * at !!, so a dark configuration without that fragment fails the whole parse.
   */
  override fun invoke(reader: ResponseReader): PopupConfigurationQuery.DarkConfiguration = {
    val __typename = reader.readString(PopupConfigurationQuery.DarkConfiguration.fields[0])!!
    val fragments = PopupConfigurationQuery.DarkConfiguration.Fragments(
      darkPopupConfigurationFragment =
        reader.readFragment<DarkPopupConfigurationFragment>(PopupConfigurationQuery.DarkConfiguration.Fragments.fields[0])
        { reader -> DarkPopupConfigurationFragmentReader.invoke(reader) }!!
    )
    PopupConfigurationQuery.DarkConfiguration(
      __typename = __typename,
      fragments = fragments
    )
  }()
}
