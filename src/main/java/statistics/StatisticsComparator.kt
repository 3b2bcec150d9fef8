package statistics

import ru.elranor.android.sdk.navigator.models.data.OrderStatistic

/** Order statistics by period, the latest first; periods without a date last. */
class StatisticsComparator : Comparator<OrderStatistic> {
    override fun compare(first: OrderStatistic, second: OrderStatistic): Int = when {
        first.date == null -> if (second.date == null) 0 else 1
        second.date == null -> -1
        else -> second.date.compareTo(first.date)
    }
}
