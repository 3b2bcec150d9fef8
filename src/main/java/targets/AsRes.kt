package targets

import clicks.ClickTarget
import ru.yandex.mobile.gasstations.R

/** The icon a click target shows. */
fun ClickTarget.asRes(): Int = when (this) {
    is ClickTarget.ArrowIcon -> R.drawable.bank_sdk_ic_forward
}
