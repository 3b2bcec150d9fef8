/*
 * Fills the attachment panel above the chat input from a list of chosen files and stores them in
 * the writing model. addAttachMessage shows the panel, writes a pluralised summary line and a
 * comma-separated list of names, wires the clear button and loads a square preview of the first
 * image. hideAttachMessage hides the panel and empties the model's attachments.
 */
package com.yandex.messaging.input.bricks.writing

import android.content.res.Resources
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import attach.AttachContainer
import com.yandex.dsl.views.onClick
import com.yandex.images.ImageManager
import com.yandex.images.utils.ScaleMode
import com.yandex.messaging.internal.view.attach.AttachInfo
import inputtext.InputTextController
import logging.ErrorLogger
import ru.yandex.mobile.gasstations.R
import viewutils.ViewRequest
import viewutils.requireView

class ChatInputAttachController(
    private val imageManager: dagger.Lazy<ImageManager>,
    private val inputWritingModel: InputWritingModel,
    private val attachContainer: AttachContainer,
    private val inputTextController: InputTextController
) {
    fun addAttachMessage(files: List<AttachInfo>) {
        ErrorLogger.checkState()
        attachContainer.panel.setVisibility(View.VISIBLE)
        val view = attachContainer.obtainView(ViewRequest.empty())
        val textFirstLine = view.findViewById<TextView>(R.id.chat_input_panel_first_line)
        val res = attachContainer.obtainView(ViewRequest.empty()).resources
        val count = files.size
        // A file counts as an image only when its MIME type starts with image/, and a null type
        // counts as not an image. An empty list passes all(), so it takes the image branch with a
        // count of 0.
        val imagesOnly = files.all { it.mimeType?.startsWith("image/") == true }
        textFirstLine.text = if (imagesOnly) {
            // The GIF wording applies only to a single GIF, so two GIFs still use the images
            // plural.
            val gifOnly = count == 1 && files[0].isGif
            val id = if (gifOnly) {
                R.plurals.chat_attach_send_gif
            } else {
                R.plurals.chat_attach_send_images
            }
            try {
                res.getQuantityString(id, count, count)
            } catch (e: Resources.NotFoundException) {
                res.getString(R.string.chat_attach_send_images_reserve, count)
            }
        } else {
            val id = R.plurals.chat_attach_send_files
            try {
                res.getQuantityString(id, count, count)
            } catch (e: Resources.NotFoundException) {
                res.getString(R.string.chat_attach_send_files_reserve, count)
            }
        }
        val textSecondLine = view.findViewById<TextView>(R.id.chat_input_panel_second_line)
        val count2 = files.size
        textSecondLine.text = buildString {
            files.forEachIndexed { index, info ->
                append(info.fileName)
                // The separator goes only between names, so [a.jpg, b.pdf] yields "a.jpg, b.pdf"
                // with no trailing comma.
                if (index + 1< count2) {
                    append(", ")
                }
            }
        }
        view.findViewById<ImageButton>(R.id.chat_input_clear).onClick {
            hideAttachMessage()
        }
        attachContainer.obtainView(ViewRequest.empty()).run {
            val imageView = this.requireView<ImageView>(R.id.chat_input_panel_image_preview)
            val container = this.requireView<View>(R.id.chat_input_panel_image_preview_container)
            // The preview uses the first image in list order, even when non-image files come
            // before it; with no image at all, the container is removed from the layout.
            val firstImage = files.firstOrNull { it.mimeType?.startsWith("image/") == true }
            if (firstImage != null) {
                container.visibility = View.VISIBLE
                val imageSize = resources
                    .getDimensionPixelSize(R.dimen.chat_input_panel_preview_size)
                imageManager.get().load(firstImage.uri.toString())
                    .width(imageSize)
                    .height(imageSize)
                    .scaleMode(ScaleMode.CENTER_CROP)
                    .into(imageView)
            } else {
                container.visibility = View.GONE
            }
        }
        inputWritingModel.updateAttachments(files)
        inputTextController.onAttachmentsChanged()
    }

    /**
     * Unlike addAttachMessage, this only hides the panel and clears the model: it does not notify
     * the text controller or reset the texts and preview.
     */
    fun hideAttachMessage() {
        attachContainer.panel.setVisibility(View.GONE)
        inputWritingModel.updateAttachments(emptyList())
    }
}
