package ru.elranor.android.sdk.navigator.utils

import android.content.Context
import ru.yandex.mobile.gasstations.R
import java.text.DecimalFormat

/** A distance in kilometres as the lists show it: metres below one kilometre, else kilometres. */
class DistanceFormatter(private val context: Context) {
    fun format(kilometres: Double): String =
        if (kilometres < 1.0) context.getString(R.string.tanker_distance_m, (kilometres * 1000).toInt())
        else context.getString(R.string.tanker_distance_km, DecimalFormat("#.#").format(kilometres))
}
