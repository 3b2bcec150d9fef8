/*
 * Custom error panel that inflates its own layout and exposes setters for a title, body text and
 * action button. The constructor fails fast with a NullPointerException naming the resource if any
 * of the three TextViews is missing, then keeps them in a binding. Each setter has a resource-id
 * form and a CharSequence form. Resource id 0 clears the title or text, while 0 or null hides the
 * button instead of leaving it empty.
 */
package com.yandex.eye.camera.kit

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import bindings.findChildViewById
import communication.CommunicationFullScreenInfoBinding
import ru.yandex.mobile.gasstations.R

internal class EyeCameraErrorView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0) {

    private val binding: CommunicationFullScreenInfoBinding

    init {
        // Attaches the inflated children directly to this ConstraintLayout, so the lookups below
        // search this view's own hierarchy.
        inflate(context, R.layout.eye_camera_error_view, this)
        val cameraErrorButton = findChildViewById<TextView>(this, R.id.cameraErrorButton)
            ?: throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(R.id.cameraErrorButton)
            )
        val cameraErrorText = findChildViewById<TextView>(this, R.id.cameraErrorText)
            ?: throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(R.id.cameraErrorText)
            )
        val cameraErrorTitle = findChildViewById<TextView>(this, R.id.cameraErrorTitle)
            ?: throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(R.id.cameraErrorTitle)
            )
        binding = CommunicationFullScreenInfoBinding(this, cameraErrorButton, cameraErrorText, cameraErrorTitle)
    }

    fun setErrorTitle(@StringRes titleRes: Int) {
        if (titleRes != 0) {
            (binding.cameraErrorTitle as TextView).setText(titleRes)
        } else {
            (binding.cameraErrorTitle as TextView).text = ""
        }
    }

    fun setErrorTitle(title: CharSequence?) {
        (binding.cameraErrorTitle as TextView).text = title
    }

    fun setErrorText(@StringRes textRes: Int) {
        if (textRes != 0) {
            binding.cameraErrorText.setText(textRes)
        } else {
            binding.cameraErrorText.text = ""
        }
    }

    fun setErrorText(text: CharSequence?) {
        binding.cameraErrorText.text = text
    }

    fun setErrorButtonText(@StringRes textRes: Int) {
        if (textRes != 0) {
            // Visibility is restored before the text is set because an earlier call with 0 or null
            // may have hidden the button.
            binding.cameraErrorButton.isVisible = true
            binding.cameraErrorButton.setText(textRes)
        } else {
            binding.cameraErrorButton.isVisible = false
        }
    }

    fun setErrorButtonText(text: CharSequence?) {
        if (text != null) {
            binding.cameraErrorButton.isVisible = true
            binding.cameraErrorButton.text = text
        } else {
            binding.cameraErrorButton.isVisible = false
        }
    }

    /**
     * Only clicks on the action button reach the listener; the title and text views are not wired.
     */
    fun setDismissListener(clickListener: View.OnClickListener) {
        binding.cameraErrorButton.setOnClickListener(clickListener)
    }
}
