package toast

import android.content.Context
import android.widget.Toast
import ru.yandex.mobile.gasstations.R

/** Shows short messages of [duration] (a Toast length). */
class ToastManager(val context: Context, private val duration: Int = Toast.LENGTH_SHORT) {

    fun show(message: Int) = show(context.getString(message))

    fun show(message: String) = Toast.makeText(context, message, duration).show()

    fun showError() = show(context.getString(R.string.tanker_kit_error))
}
