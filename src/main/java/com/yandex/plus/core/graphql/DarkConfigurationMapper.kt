/*
 * Mirrors ConfigurationMapper for the dark variant: a required string from RESPONSE_FIELDS index
 * zero, then a Fragments wrapper filled by DarkConfigurationFragmentMapper, with !! throwing on
 * null.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.HomeConfigurationQuery.DarkConfiguration
import com.yandex.plus.core.graphql.HomeConfigurationQuery.DarkConfiguration.Fragments

internal object DarkConfigurationMapper : Function1<ResponseReader, DarkConfiguration> {
    override fun invoke(reader: ResponseReader): DarkConfiguration = DarkConfiguration(
      reader.readString(DarkConfiguration.RESPONSE_FIELDS[0])!!,
      Fragments(
        reader.readFragment(Fragments.RESPONSE_FIELDS[0], DarkConfigurationFragmentMapper)!!
      )
    )
}
