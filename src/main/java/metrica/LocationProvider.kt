package metrica

import android.location.Location

/** The location that the pay SDK's metrics reporter attaches, null without one. */
fun interface LocationProvider {
    fun getLocation(): Location?
}

/** Whether the metrics reporter may send sensitive data. */
fun interface SensitiveChecker {
    fun isSensitiveDataAllowed(): Boolean
}
