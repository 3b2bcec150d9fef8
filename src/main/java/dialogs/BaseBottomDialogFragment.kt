package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import dialog.DialogHost
import ru.elranor.ui.bottomdialog.TankerBottomDialog

/**
 * A dialog screen shown as a bottom sheet (TankerBottomDialog); the fragment's view becomes the
 * sheet's content. A screen may build its own sheet in createBottomDialog.
 */
abstract class BaseBottomDialogFragment : DialogFragment() {

    open fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog = TankerBottomDialog(requireContext())

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = createBottomDialog(savedInstanceState)

    /** A host of dialog screens (DialogHost) hears when this one is gone for good. */
    override fun onDestroy() {
        super.onDestroy()
        if (activity?.isChangingConfigurations != true) (activity as? DialogHost)?.onDialogClosed()
    }
}
