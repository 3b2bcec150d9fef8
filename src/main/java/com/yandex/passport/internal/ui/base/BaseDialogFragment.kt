package com.yandex.passport.internal.ui.base

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A dialog that [BottomSheetActivity] shows as a bottom sheet. */
abstract class BaseDialogFragment : BottomSheetDialogFragment() {
    fun dismissDialog() = dismiss()
}
