/*
 * Stores the badge's last shown amount in a private SharedPreferences file under one fixed key.
 */
package com.yandex.plus.home.badge

import android.content.Context
import android.content.SharedPreferences

/** The last amount the badge showed, kept across starts. */
class BadgeAmountPreferences(context: Context) {
    val preferences: SharedPreferences =
        context.getSharedPreferences("com.yandex.plus.home.badge.preferences", Context.MODE_PRIVATE)

    /**
     * Stored as a Float, so precision is lost: 0.1 is read back as about 0.10000000149. apply
     * writes in the background.
     */
    fun saveAmount(amount: Double) {
        preferences.edit().putFloat(FIELD_LAST_SHOWN_FLOAT_AMOUNT, amount.toFloat()).apply()
    }

    private companion object {
        const val FIELD_LAST_SHOWN_FLOAT_AMOUNT =
            "com.yandex.plus.home.badge.preferences.BadgeAmountPreferences.FIELD_LAST_SHOWN_FLOAT_AMOUNT"
    }
}
