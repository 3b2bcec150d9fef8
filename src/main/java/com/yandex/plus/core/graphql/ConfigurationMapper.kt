/*
 * Reads a Configuration as one required string plus a Fragments wrapper whose single fragment is
 * parsed by ConfigurationFragmentMapper; a null in either place throws through !!.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.HomeConfigurationQuery.Configuration
import com.yandex.plus.core.graphql.HomeConfigurationQuery.Configuration.Fragments

internal object ConfigurationMapper : Function1<ResponseReader, Configuration> {
    override fun invoke(reader: ResponseReader): Configuration = Configuration(
      reader.readString(Configuration.RESPONSE_FIELDS[0])!!,
      Fragments(
        reader.readFragment(Fragments.RESPONSE_FIELDS[0], ConfigurationFragmentMapper)!!
      )
    )
}
