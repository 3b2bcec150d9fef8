/*
 * Reads one item of the params list by handing its object to SdkConfigurationParamReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object SdkConfigurationParamListItemReader : Function1<ResponseReader.ListItemReader,
	SdkConfigurationQuery.Param> {
  /**
   * The cast to the non-null Param throws if the item is null.
   */
  override fun invoke(reader: ResponseReader.ListItemReader): SdkConfigurationQuery.Param = reader.readObject {
    reader ->
    SdkConfigurationParamReader.invoke(reader) } as SdkConfigurationQuery.Param
}
