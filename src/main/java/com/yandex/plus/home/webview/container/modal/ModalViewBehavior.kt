package com.yandex.plus.home.webview.container.modal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The bottom sheet behaviour of the SDK's modal views. [modalHeight] is the sheet's height; until
 * one is set it is the height of the parent, given by [setParentHeight].
 */
public class ModalViewBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {

    private var parentHeight = 0
    private var height: Int? = null

    public var modalHeight: Int
        get() = height ?: parentHeight
        set(value) {
            height = value
            maxHeight = value
        }

    /** The settling animation's duration in ms as the host asks for it; -1 keeps the library's own. */
    public var settleAnimationDuration: Int = -1

    public fun setParentHeight(height: Int) {
        parentHeight = height
    }
}
