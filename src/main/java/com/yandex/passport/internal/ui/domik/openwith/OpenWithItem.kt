/*
 * Defines a parcelable app entry holding a package name, a display label and an icon bitmap, so
 * the list can cross a `Bundle` or a process boundary.
 */
package com.yandex.passport.internal.ui.domik.openwith

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

internal data class OpenWithItem(val packageName: String, val name: String, val icon: Bitmap) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(packageName)
        dest.writeString(name)
        dest.writeParcelable(icon, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OpenWithItem> {
            override fun createFromParcel(source: Parcel): OpenWithItem {
                // Fields are read in the same order as `writeToParcel` writes them: package, name,
                // icon. Each `!!` throws if a field comes back null.
                return OpenWithItem(source.readString()!!, source.readString()!!, source.readParcelable<Bitmap>(OpenWithItem::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<OpenWithItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
