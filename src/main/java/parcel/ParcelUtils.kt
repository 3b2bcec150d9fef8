package parcel

import android.os.Parcel

/** Writes and reads a value of any parcelable or serializable type, with its type tag. */
object ParcelUtils {
    fun writeValue(value: Any?, out: Parcel) = out.writeValue(value)

    fun readValue(parcel: Parcel): Any? = parcel.readValue(ParcelUtils::class.java.classLoader)
}
