package savedstate

import android.os.Bundle
import java.io.Serializable

/** Values a screen keeps across its recreation, by key; kept in the screen's saved instance state. */
class SavedState {
    private val values = HashMap<String, Serializable?>()

    fun get(key: String): Serializable? = values[key]

    fun put(key: String, value: Serializable?) {
        values[key] = value
    }

    fun saveTo(bundle: Bundle) = bundle.putSerializable(KEY, HashMap(values))

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun restoreFrom(bundle: Bundle) {
        (bundle.getSerializable(KEY) as? Map<String, Serializable?>)?.let { values.putAll(it) }
    }

    private companion object {
        const val KEY = "KEY_SAVED_STATE"
    }
}
