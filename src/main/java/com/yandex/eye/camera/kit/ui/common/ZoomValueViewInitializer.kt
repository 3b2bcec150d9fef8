/*
 * Looks up the zoom value TextView by its zoomValue id under the owner's rootView and returns null
 * when it is absent.
 */
package com.yandex.eye.camera.kit.ui.common

import android.widget.TextView
import ru.yandex.mobile.gasstations.R

private class ZoomValueViewInitializer(private val owner: DefaultUiCameraModeViewImpl) : () -> TextView? {
    override fun invoke(): TextView? {
        return owner.rootView.findViewById(R.id.zoomValue)
    }
}
