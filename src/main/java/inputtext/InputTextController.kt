package inputtext

import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.yandex.messaging.input.bricks.writing.InputWritingModel

/** The input's text and its send button: the button is enabled while there is text or a file attached to send. */
class InputTextController(
    private val input: EditText,
    private val sendButton: View,
    private val inputWritingModel: InputWritingModel,
) {
    init {
        input.doAfterTextChanged { update() }
        update()
    }

    fun onAttachmentsChanged() = update()

    private fun update() {
        sendButton.isEnabled = input.text.isNotBlank() || inputWritingModel.attachments.isNotEmpty()
    }
}
