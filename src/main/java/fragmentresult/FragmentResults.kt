package fragmentresult

import android.os.Bundle
import androidx.fragment.app.Fragment

/** Hands the results set under [key] for this fragment to [listener]. */
fun Fragment.setResultListener(key: String, listener: (Bundle) -> Unit) =
    parentFragmentManager.setFragmentResultListener(key, this) { _, bundle -> listener(bundle) }
