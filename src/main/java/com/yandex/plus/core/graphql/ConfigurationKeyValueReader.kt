/*
 * Turns one response object into a ConfigurationKeyValue pair; SdkConfigurationParamReader calls
 * it for each parameter's fragment.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import graphqlfragment.ConfigurationKeyValue

internal object ConfigurationKeyValueReader : Function1<ResponseReader, ConfigurationKeyValue> {
  /**
   * The immediately invoked lambda reads the type name, key and value by index into
   * ConfigurationKeyValue.fields, and any null field throws through !!.
   */
  override fun invoke(reader: ResponseReader): ConfigurationKeyValue = {
    val __typename = reader.readString(ConfigurationKeyValue.fields[0])!!
    val key = reader.readString(ConfigurationKeyValue.fields[1])!!
    val value = reader.readString(ConfigurationKeyValue.fields[2])!!
    ConfigurationKeyValue(
      __typename = __typename,
      key = key,
      value = value
    )
  }()
}
