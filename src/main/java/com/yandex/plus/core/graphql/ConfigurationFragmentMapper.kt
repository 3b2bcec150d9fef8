/*
 * Exposes the ConfigurationFragment constructor that takes a reader as a function value, usable as
 * a fragment mapper.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.ConfigurationFragment

internal object ConfigurationFragmentMapper : Function1<ResponseReader, ConfigurationFragment> {
    override fun invoke(reader: ResponseReader): ConfigurationFragment = ConfigurationFragment(reader)
}
