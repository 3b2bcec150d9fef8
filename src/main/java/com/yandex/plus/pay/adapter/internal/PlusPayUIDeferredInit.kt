/*
 * Suspends until the supplied getter yields PlusPayUI, then returns it unchanged.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.ui.core.PlusPayUI

internal suspend fun plusPayUIDeferredInit(getPlusPayUI: suspend () -> PlusPayUI): PlusPayUI {
    return getPlusPayUI()
}
