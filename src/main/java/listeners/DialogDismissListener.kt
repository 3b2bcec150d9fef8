package listeners

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment

/**
 * A dialog screen that is its activity's only content: when its dialog closes, the fragment is
 * dismissed as usual and the activity that hosts it finishes.
 */
class DialogDismissListener(private val fragment: DialogFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        fragment.onDismiss(dialog)
        fragment.activity?.finish()
    }
}
