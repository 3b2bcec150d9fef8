package storage

import android.content.Context

/**
 * What the products screen keeps between starts: the notifications already handled, whether the startup effect and
 * a pending link are due, the last cards entry point the server gave, and the hints already shown.
 */
class CommonStorage(context: Context) {

    private val preferences = context.getSharedPreferences("bank_sdk_common_storage", Context.MODE_PRIVATE)

    /** True the first time only. */
    fun shouldShowStartupEffect(): Boolean =
        !preferences.getBoolean(KEY_STARTUP_SHOWN, false).also { preferences.edit().putBoolean(KEY_STARTUP_SHOWN, true).apply() }

    fun isNotificationHandled(id: String): Boolean = id in preferences.getStringSet(KEY_HANDLED, emptySet())!!

    fun markNotificationHandled(id: String) {
        preferences.edit().putStringSet(KEY_HANDLED, preferences.getStringSet(KEY_HANDLED, emptySet())!! + id).apply()
    }

    fun hasPendingDeeplink(): Boolean = preferences.getBoolean(KEY_PENDING_DEEPLINK, false)

    fun clearPendingDeeplink() {
        preferences.edit().remove(KEY_PENDING_DEEPLINK).apply()
    }

    fun save(cardsEntryPointJson: String) {
        preferences.edit().putString(KEY_CARDS_ENTRY_POINT, cardsEntryPointJson).apply()
    }

    fun getCardsEntryPointJson(): String? = preferences.getString(KEY_CARDS_ENTRY_POINT, null)

    fun isPrizeHintShown(id: String): Boolean = id in preferences.getStringSet(KEY_PRIZE_HINTS, emptySet())!!

    fun markPrizeHintShown(id: String) {
        preferences.edit().putStringSet(KEY_PRIZE_HINTS, preferences.getStringSet(KEY_PRIZE_HINTS, emptySet())!! + id).apply()
    }

    fun markAutoTopupTooltipShown() {
        preferences.edit().putBoolean(KEY_AUTO_TOPUP_TOOLTIP_SHOWN, true).apply()
    }

    /** When the savings balance was last animated, in milliseconds; 0 when never. */
    fun animatedDate(): Long = preferences.getLong(KEY_BALANCE_ANIMATED, 0)

    private companion object {
        const val KEY_STARTUP_SHOWN = "startup_effect_shown"
        const val KEY_HANDLED = "handled_notifications"
        const val KEY_PENDING_DEEPLINK = "pending_deeplink"
        const val KEY_CARDS_ENTRY_POINT = "cards_entry_point"
        const val KEY_PRIZE_HINTS = "shown_prize_hints"
        const val KEY_AUTO_TOPUP_TOOLTIP_SHOWN = "auto_topup_tooltip_shown"
        const val KEY_BALANCE_ANIMATED = "savings_balance_animated"
    }
}
