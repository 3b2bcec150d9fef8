package attrs

import ru.yandex.mobile.gasstations.R

/** The styleable attributes of the SDK's service information rows. */
object ActivityDrawables {
    val serviceCommonItemAttrs: IntArray = R.styleable.ServiceCommonItem
}
