/*
 * No-op callback that accepts SDK data and discards it.
 */
package com.yandex.plus.home.badge

import sdkdata.PlusSdkData

internal object SdkDataIgnorer : (PlusSdkData) -> Unit {
    override fun invoke(data: PlusSdkData) = Unit
}
