package locationsettings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.core.location.LocationManagerCompat

/**
 * Knows whether the device's location services are on. [resolver] is there only while they are
 * off: it opens the system's location settings.
 */
class LocationSettingsClient(private val context: Context) {

    val resolver: Resolver?
        get() {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            return if (manager != null && LocationManagerCompat.isLocationEnabled(manager)) null else Resolver
        }

    object Resolver {
        fun request(activity: Activity) {
            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }
}
