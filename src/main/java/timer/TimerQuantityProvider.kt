package timer

import com.yandex.bank.core.utils.text.Text
import ru.yandex.mobile.gasstations.R

/** The time left before another code may be asked for, as the screen says it. */
class TimerQuantityProvider {
    fun secondsLeft(seconds: Long): Text =
        Text.Formatted(R.string.bank_sdk_code_confirmation_timer, listOf(Text.Formatted.Arg.StringArg(seconds.toString())))
}
