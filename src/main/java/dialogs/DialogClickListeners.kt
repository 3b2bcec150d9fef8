package dialogs

import android.content.DialogInterface

/** Dialog button handlers that only close the dialog. */
object DialogClickListeners {
    val negative = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
}
