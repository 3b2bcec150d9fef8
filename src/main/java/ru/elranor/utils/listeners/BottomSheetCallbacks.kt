package ru.elranor.utils.listeners

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** A bottom sheet callback made of two lambdas: new states and slide offsets. */
open class BottomSheetCallbacks(
    private val onStateChanged: (Int) -> Unit,
    private val onSlide: (Float) -> Unit = BottomSheetCallback2,
) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) = onStateChanged(newState)

    override fun onSlide(bottomSheet: View, slideOffset: Float) = onSlide(slideOffset)
}

/** A bottom sheet callback that only hears new states. */
class BottomSheetStateListener(onStateChanged: (Int) -> Unit) : BottomSheetCallbacks(onStateChanged)
