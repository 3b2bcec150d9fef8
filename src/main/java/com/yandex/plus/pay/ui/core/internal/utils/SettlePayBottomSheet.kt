/*
 * Waits animationDelay milliseconds, then expands the sheet; cancelling the caller's coroutine
 * during the wait leaves the state unchanged.
 */
package com.yandex.plus.pay.ui.core.internal.utils

import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.delay

internal suspend fun settlePayBottomSheet(animationDelay: Long, behavior: BottomSheetBehavior<ViewGroup>) {
    delay(animationDelay)
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
}
