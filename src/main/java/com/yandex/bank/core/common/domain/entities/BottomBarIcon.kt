/*
 * Pairs each bottom bar icon with a string id and the drawable resource shown for it.
 */
package com.yandex.bank.core.common.domain.entities

import androidx.annotation.DrawableRes
import ru.yandex.mobile.gasstations.R

enum class BottomBarIcon(val id: String, @DrawableRes val resourceId: Int) {
    HOME("home_icon", R.drawable.bank_sdk_ic_bottom_bar_home),
    PAY("pay_icon", R.drawable.bank_sdk_ic_bottom_bar_qr),
    HISTORY("history_icon", R.drawable.bank_sdk_ic_bottom_bar_recent);

    companion object
}
