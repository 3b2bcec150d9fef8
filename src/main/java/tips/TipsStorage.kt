package tips

import android.content.Context

/** The tips amount the user chose last, kept on the device. */
class TipsStorage(context: Context) {

    private val preferences = context.getSharedPreferences("tanker_tips", Context.MODE_PRIVATE)

    fun readSum(): Double = preferences.getFloat(KEY_VALUE, 0f).toDouble()

    fun saveSum(value: Double) = preferences.edit().putFloat(KEY_VALUE, value.toFloat()).apply()

    private companion object {
        const val KEY_VALUE = "KEY_TIPS_VALUE"
    }
}
