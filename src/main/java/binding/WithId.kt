package binding

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import viewbinding.ViewBindingProperty

/** A view of the fragment's current view, found by id on first read (null where the layout lacks it, if the type allows). */
@Suppress("UNCHECKED_CAST")
fun <T : View?> Fragment.withId(@IdRes id: Int): ViewBindingProperty<T> =
    ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { requireView().findViewById<View>(id) as T }

/** A view of the activity's content, found by id on first read. */
@Suppress("UNCHECKED_CAST")
fun <T : View?> Activity.withId(@IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(id) as T }
