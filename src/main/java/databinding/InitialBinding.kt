/*
 * Inflates the initial screen and binds its root FrameLayout with the status and progress views
 * found in it; the root is never attached to the parent here.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ErrorView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_initial. */
class InitialBinding(private val rootView: FrameLayout, val statusView: ErrorView, val initialProgress: View) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): InitialBinding {
            // The parent, possibly null, only lends layout params, and the cast needs a
            // FrameLayout root.
            val root = inflater.inflate(R.layout.bank_sdk_screen_initial, parent, false) as FrameLayout
            return InitialBinding(root, root.findViewById(R.id.statusView), root.findViewById(R.id.initialProgress))
        }
    }
}
