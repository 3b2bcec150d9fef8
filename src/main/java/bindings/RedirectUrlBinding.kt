/*
 * Builds the redirect screen in code, without a layout file: a frame whose only child is a
 * progress bar.
 */
package bindings

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBinding

/** The redirect screen: a progress in the middle. */
class RedirectUrlBinding(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun create(context: Context) = RedirectUrlBinding(FrameLayout(context).apply {
            // WRAP_CONTENT with Gravity.CENTER keeps the spinner at its natural size in the middle
            // of the frame.
            addView(ProgressBar(context), FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            ))
        })
    }
}
