package decoration

import androidx.core.text.BidiFormatter

/** Makes a name safe to show in a notification: a name written right to left keeps its own direction. */
class NotificationDecorator {
    fun decorate(name: String): CharSequence = BidiFormatter.getInstance().unicodeWrap(name)
}
