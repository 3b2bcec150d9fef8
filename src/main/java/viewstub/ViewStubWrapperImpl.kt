package viewstub

import android.view.View
import android.view.ViewStub
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * A view of [root] that may still wait in a [ViewStub]: the view under [inflatedId], or, while that is a stub or
 * absent, the stub under [stubId] inflated (with [layoutRes] when given) as [inflatedId].
 */
class ViewStubWrapperImpl<T : View>(
    root: View,
    @IdRes stubId: Int,
    @IdRes inflatedId: Int,
    @LayoutRes layoutRes: Int = 0,
) {
    @Suppress("UNCHECKED_CAST")
    val view: T = run {
        val found: View? = root.findViewById(inflatedId)
        val stub = found as? ViewStub ?: if (found == null) root.findViewById<ViewStub>(stubId) else null
        if (stub != null) {
            if (layoutRes != 0) stub.layoutResource = layoutRes
            stub.inflatedId = inflatedId
            stub.inflate()
        } else {
            requireNotNull(found) { "no view ${root.resources.getResourceEntryName(inflatedId)}" }
        }
    } as T
}
