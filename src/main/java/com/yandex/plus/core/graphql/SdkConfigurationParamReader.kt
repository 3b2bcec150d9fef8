/*
 * Builds one SdkConfigurationQuery.Param from its type name plus a Fragments holder that wraps the
 * ConfigurationKeyValue which ConfigurationKeyValueReader parses from the same object.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import graphqlfragment.ConfigurationKeyValue

internal object SdkConfigurationParamReader : Function1<ResponseReader, SdkConfigurationQuery.Param> {
  /**
   * If readFragment yields null, !! throws, and the exception makes the whole params list fail.
   */
  override fun invoke(reader: ResponseReader): SdkConfigurationQuery.Param = {
    val __typename = reader.readString(SdkConfigurationQuery.Param.fields[0])!!
    val fragments = SdkConfigurationQuery.Param.Fragments(
      configurationKeyValue =
        reader.readFragment<ConfigurationKeyValue>(SdkConfigurationQuery.Param.Fragments.fields[0])
        { reader -> ConfigurationKeyValueReader.invoke(reader) }!!
    )
    SdkConfigurationQuery.Param(
      __typename = __typename,
      fragments = fragments
    )
  }()
}
