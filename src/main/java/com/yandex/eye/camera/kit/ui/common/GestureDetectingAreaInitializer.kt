package com.yandex.eye.camera.kit.ui.common

import android.view.View
import ru.yandex.mobile.gasstations.R

/**
 * Looks up the gesture area in owner's rootView; null when absent.
 */
private class GestureDetectingAreaInitializer(private val owner: DefaultUiCameraModeViewImpl) : () -> View? {
    override fun invoke(): View? {
        return owner.rootView.findViewById(R.id.gestureDetectingArea)
    }
}
