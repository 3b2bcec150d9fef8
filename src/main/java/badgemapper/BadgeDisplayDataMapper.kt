package badgemapper

import badgeview.BadgeDataListener
import badgeview.BadgeDisplayData
import com.yandex.plus.home.badge.BadgeData

/**
 * The badge's own text wins, then the balance with the glyph, then [fallbackTitle]. A host that
 * listens to the badge shows its own data in MANUAL mode, so the listener does not change this.
 */
fun BadgeData.mapToBadgeDisplayData(listener: BadgeDataListener?, fallbackTitle: String): BadgeDisplayData {
    val text = title
    val balance = amount
    return when {
        !text.isNullOrBlank() -> BadgeDisplayData.Text(text, true)
        balance != null -> BadgeDisplayData.Amount(balance, true)
        else -> BadgeDisplayData.Text(fallbackTitle, true)
    }
}
