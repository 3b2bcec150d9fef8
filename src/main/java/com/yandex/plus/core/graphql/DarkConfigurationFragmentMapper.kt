/*
 * Exposes the DarkConfigurationFragment constructor that takes a reader as a function, so
 * DarkConfigurationMapper can pass it to readFragment.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.DarkConfigurationFragment

internal object DarkConfigurationFragmentMapper : Function1<ResponseReader, DarkConfigurationFragment> {
    override fun invoke(reader: ResponseReader): DarkConfigurationFragment = DarkConfigurationFragment(reader)
}
