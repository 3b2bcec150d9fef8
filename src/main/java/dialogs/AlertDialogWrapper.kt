package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** An alert dialog put together step by step: title and message, then [prepare], further buttons on [builder], and [show]. */
class AlertDialogWrapper(context: Context) {
    val builder = AlertDialog.Builder(context)

    fun setTitle(title: Int) = apply { builder.setTitle(title) }
    fun setMessage(message: Int) = apply { builder.setMessage(message) }
    fun prepare() = apply { builder.setCancelable(false) }
    fun show(): AlertDialog = builder.show()
}
