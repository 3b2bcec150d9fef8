/*
 * Shows the holder's error view only when the progress state is Error and sets it to the fixed
 * image-load error string on every call, visible or not.
 */
package com.yandex.messaging.ui.imageviewer

import com.yandex.messaging.internal.view.custom.ProgressIndicator
import ru.yandex.mobile.gasstations.R
import viewutils.ViewUtils

class BindErrorLambda(
    private val viewHolder: ImageViewerAdapter.ViewHolder
) : Function1<ProgressIndicator.Companion.State, Unit> {
    override fun invoke(state: ProgressIndicator.Companion.State) {
        ViewUtils.setVisible(viewHolder.errorView, state == ProgressIndicator.Companion.State.Error, false)
        viewHolder.errorView.setText(R.string.messaging_image_viewer_error_load_yadisk_image)
    }
}
