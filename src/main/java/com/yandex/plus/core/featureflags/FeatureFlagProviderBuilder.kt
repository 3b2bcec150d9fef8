/*
 * Builds a single-key FlagProvider for Boolean, String, Set<String>, Int or Float values from a
 * reader and a key, with featureFlag choosing the provider class by valueClass.
 */
package com.yandex.plus.core.featureflags

import flags.BooleanFlagProvider
import flags.FlagProvider
import flags.FlagReader
import flags.FloatFlagProvider
import flags.IntFlagProvider
import flags.StringFlagProvider
import flags.StringSetFlagProvider
import flags.featureFlag
import kotlin.reflect.KClass

class FeatureFlagProviderBuilder<T : Any>(
    val valueClass: KClass<T>
) {
    var reader: FlagReader? = null
    var key: String? = null
    /**
     * Alias sharing reader's storage, so setting either one sets both.
     */
    var featureFlagsReader: FlagReader? by ::reader

    fun build(): FlagProvider<T> {
        if (reader == null) {
            throw IllegalArgumentException("Reader must be set!")
        }
        if (key == null) {
            throw IllegalArgumentException("Key must be set!")
        }
        // Any exception from featureFlag, such as one for an unsupported type, is captured here
        // and rethrown below as the cause.
        val result = runCatching {
            featureFlag(
                type = valueClass,
                booleanConstructor = { BooleanFlagProvider(reader!!, key!!) },
                strConstructor = { StringFlagProvider(reader!!, key!!) },
                setConstructor = { StringSetFlagProvider(reader!!, key!!) },
                intConstructor = { IntFlagProvider(reader!!, key!!) },
                floatConstructor = { FloatFlagProvider(reader!!, key!!) }
            )
        }
        val flag = result.getOrNull()
        val error = result.exceptionOrNull()
        // A null result is treated like an error, so the caller gets the same
        // IllegalArgumentException in both cases.
        if (flag == null || error != null) {
            throw IllegalArgumentException(
                "Feature flags can only be of " +
                    "Boolean, String, Set<String>, Int or Float type!",
                error
            )
        }
        return flag
    }
}
