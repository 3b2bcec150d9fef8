/*
 * Builds, on first read, a fixed list of two service names.
 */
package com.yandex.plus.core.experiments

internal object ExperimentsFlagsOverrideHolder {
    val validServices by lazy { listOf("sample_sdk", "sample_sdk_regress") }
}
