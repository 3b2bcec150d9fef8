package messaging

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Tells the user of a failed action in a short toast. */
class ErrorMessenger(private val context: Context) {
    fun show(@StringRes message: Int) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
