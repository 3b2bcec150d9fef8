package topup

import com.yandex.bank.core.common.domain.entities.WidgetEntity
import java.math.BigDecimal

/** The account's top-up limits from the server: the least and most one top-up may be, the amount offered first, and its widgets. */
data class TopupInfo(
    val featureName: String,
    val minLimit: Limit?,
    val maxLimit: Limit?,
    val widgetList: List<WidgetEntity>?,
    val defaultValue: BigDecimal?,
) {
    val min: Limit? get() = minLimit
    val max: Limit? get() = maxLimit
    val widgets: List<WidgetEntity>? get() = widgetList
    val defaultAmount: BigDecimal? get() = defaultValue

    /** A limit and the text that tells it. */
    data class Limit(val amount: BigDecimal, val text: String)
}
