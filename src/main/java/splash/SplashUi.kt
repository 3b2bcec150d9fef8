package splash

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/** What the messenger activity shows until its first screen is ready: a progress in the middle. */
class SplashUi(activity: Activity) {
    // Made when first shown: the activity makes its splash before it has a context.
    private val view by lazy {
        FrameLayout(activity).apply {
            isClickable = true
            val center = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            addView(ProgressBar(activity), center)
        }
    }

    fun view(): View = view
}
