package config

import android.content.Context
import ru.yandex.mobile.gasstations.R

/** The badge's sizes: badges taller than [sizeLimit] px are big ones. */
class BadgeConfig(@JvmField val context: Context) {
    @JvmField
    val sizeLimit: Int = context.resources.getDimensionPixelSize(R.dimen.plus_sdk_badge_big_size_limit)
}
