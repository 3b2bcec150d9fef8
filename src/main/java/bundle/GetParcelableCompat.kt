package bundle

import android.os.Bundle
import android.os.Parcelable

/** The parcelable kept under [key], or null where there is none of [type]. */
fun <T : Parcelable> Bundle.getParcelableCompat(key: String, type: Class<T>): T? {
    classLoader = type.classLoader
    @Suppress("DEPRECATION")
    return type.cast(getParcelable<Parcelable>(key))
}
