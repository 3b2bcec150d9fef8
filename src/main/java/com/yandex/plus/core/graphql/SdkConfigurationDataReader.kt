/*
 * Builds SdkConfigurationQuery.SdkConfiguration from its type name and a params list, with each
 * item parsed by SdkConfigurationParamListItemReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object SdkConfigurationDataReader : Function1<ResponseReader, SdkConfigurationQuery.SdkConfiguration> {
  /**
   * A missing list and any null item both throw via !!, and the params keep the order of the
   * response list.
   */
  override fun invoke(reader: ResponseReader): SdkConfigurationQuery.SdkConfiguration = {
    val __typename = reader.readString(SdkConfigurationQuery.SdkConfiguration.fields[0])!!
    val params =
        reader.readList<SdkConfigurationQuery.Param>(SdkConfigurationQuery.SdkConfiguration.fields[1])
        { reader -> SdkConfigurationParamListItemReader.invoke(reader) }!!.map { it!! }
    SdkConfigurationQuery.SdkConfiguration(
      __typename = __typename,
      params = params
    )
  }()
}
