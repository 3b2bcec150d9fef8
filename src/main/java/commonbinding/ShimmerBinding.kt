package commonbinding

import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding

/** A placeholder row that only shimmers; [count] is how many placeholders it stands for. */
class ShimmerBinding(private val rootView: FrameLayout, val count: Int) : ViewBinding {
    override fun getRoot() = rootView
}
