/*
 * Manages a URL preview panel inflated from a view stub under the given root. It looks up the
 * line, image and clear views once, starts hidden, and forwards clear-button taps to the optional
 * onClear callback.
 */
package com.yandex.messaging.input.preview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yandex.images.ImageManager
import ru.yandex.mobile.gasstations.R
import viewstub.ViewStubWrapperImpl

class PanelUrlPreview(
    root: View,
    private val imageManagerProvider: dagger.Lazy<ImageManager>,
    private var onClear: (() -> Unit)?
) {
    /**
     * The image manager is fetched from the dagger lazy only on first use.
     */
    private val imageManager by lazy { imageManagerProvider.get() }
    private val container: View = ViewStubWrapperImpl<View>(
        root,
        R.id.chat_preview_attach_container,
        R.id.chat_preview_attach_container
    ).view
    private val firstLineView: TextView = container.findViewById(R.id.chat_input_panel_first_line)
    private val secondLineView: TextView = container.findViewById(R.id.chat_input_panel_second_line)
    private val imagePreviewContainer: View =
        container.findViewById(R.id.chat_input_panel_image_preview_container)
    private val imagePreview: ImageView = container.findViewById(R.id.chat_input_panel_image_preview)

    init {
        val clearButton: View = container.findViewById(R.id.chat_input_clear)
        hide()
        clearButton.setOnClickListener {
            // A null onClear makes the clear button do nothing.
            onClear?.invoke()
        }
    }

    fun hide() {
        container.visibility = View.GONE
    }
}
