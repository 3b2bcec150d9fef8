package placeholders

import com.yandex.rtc.media.conference.`VideoPlaceholderAnimal$Color`
import com.yandex.rtc.media.conference.`VideoPlaceholderAnimal$View`

/** The text forms of a call's video placeholder: its animal and colour, in lower case. */
object PlaceholderFormat {
    @JvmStatic
    fun colorToString(color: `VideoPlaceholderAnimal$Color`): String = color.name.lowercase()

    @JvmStatic
    fun viewToString(view: `VideoPlaceholderAnimal$View`): String = view.name.lowercase()
}
