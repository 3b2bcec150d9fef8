/*
 * Shows a full-screen camera error whose title, text and button label come from the fragment
 * arguments, and forwards button clicks to the host that implements ErrorDismissListener.
 * newInstance stores three CharSequence values in a Bundle. onStart reads them back into
 * EyeCameraErrorView and falls back to a string resource id for any missing value. Clicks are
 * wired once in onViewCreated, while the text is reapplied every time the fragment starts.
 */
package com.yandex.eye.camera.kit

import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import bindings.viewBinding
import com.yandex.eye.camera.kit.databinding.EyeCameraErrorFragmentBinding
import ru.yandex.mobile.gasstations.R

@Keep
internal class EyeCameraErrorFragment : Fragment(R.layout.eye_camera_error_fragment) {

    private val binding: EyeCameraErrorFragmentBinding by viewBinding(EyeCameraErrorFragmentBinding::bind)

    /**
     * Looked up on each click: the parent fragment wins over the activity, and if neither
     * implements the interface the click is ignored.
     */
    private val dismissListener: ErrorDismissListener?
        get() = (parentFragment as? ErrorDismissListener)
            ?: activity as? ErrorDismissListener

    private val errorView: EyeCameraErrorView get() = binding.cameraErrorView

    override fun onStart() {
        super.onStart()
        val bundle = arguments ?: return

        // A null CharSequence, as newInstance stores for a null argument, makes getInt return 0.
        // The view turns 0 into an empty title or text, and for the button it hides it.
        bundle.getCharSequence(ARG_TITLE)?.let {
            errorView.setErrorTitle(it)
        } ?: errorView.setErrorTitle(bundle.getInt(ARG_TITLE))

        bundle.getCharSequence(ARG_TEXT)?.let {
            errorView.setErrorText(it)
        } ?: errorView.setErrorText(bundle.getInt(ARG_TEXT))

        bundle.getCharSequence(ARG_BUTTON)?.let {
            errorView.setErrorButtonText(it)
        } ?: errorView.setErrorButtonText(bundle.getInt(ARG_BUTTON))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        errorView.setDismissListener {
            dismissListener?.onErrorDismiss()
        }
    }

    internal interface ErrorDismissListener {
        fun onErrorDismiss()
    }

    companion object {

        private const val ARG_TITLE = "title"
        private const val ARG_TEXT = "text"
        private const val ARG_BUTTON = "button"

        fun newInstance(
            title: CharSequence?,
            text: CharSequence?,
            button: CharSequence?
        ): Fragment {
            return EyeCameraErrorFragment().apply {
                arguments = bundleOf(
                    ARG_TITLE to title,
                    ARG_TEXT to text,
                    ARG_BUTTON to button
                )
            }
        }
    }
}
