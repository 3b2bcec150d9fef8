package device

import android.content.Context
import ru.yandex.mobile.gasstations.R

/** True on a tablet-sized screen (values-sw600dp). */
fun Context.isTablet(): Boolean = resources.getBoolean(R.bool.isTablet)
