package com.yandex.eye.camera.kit.ui.common

import com.yandex.eye.camera.kit.ui.view.FocusIndicatorView
import ru.yandex.mobile.gasstations.R

/**
 * Looks up the focus indicators in owner's rootView; null when absent.
 */
private class FocusIndicatorsInitializer(private val owner: DefaultUiCameraModeViewImpl) : () -> FocusIndicatorView? {
    override fun invoke(): FocusIndicatorView? {
        return owner.rootView.findViewById(R.id.focusIndicators)
    }
}
