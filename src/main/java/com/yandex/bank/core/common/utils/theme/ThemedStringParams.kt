/*
 * Holds an optional String for the light and the dark theme and lets the pair pass through an
 * Android Parcel. Equality, hashing and the text form use both values, and a null value hashes as
 * 0.
 */
package com.yandex.bank.core.common.utils.theme

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.design.theme.ThemedParams

class ThemedStringParams(override val light: String?, override val dark: String?) : ThemedParams<String?> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThemedStringParams) return false

        if (light != other.light) return false
        if (dark != other.dark) return false

        return true
    }

    override fun hashCode(): Int {
        var result = light?.hashCode() ?: 0
        result = 31 * result + (dark?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ThemedStringParams(light=$light, dark=$dark)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString accepts null and readString returns it as null, so each value round-trips
        // without a separate flag. Light is written first.
        dest.writeString(light)
        dest.writeString(dark)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ThemedStringParams> = StringParamsCreator()
    }

    class StringParamsCreator : Parcelable.Creator<ThemedStringParams> {
        override fun createFromParcel(source: Parcel): ThemedStringParams {
            // The reads must follow the order of writeToParcel: light, then dark.
            val light: String? = source.readString()
            val dark: String? = source.readString()
            return ThemedStringParams(light, dark)
        }

        /**
         * Returns an array of nulls of the requested size for the caller to fill.
         */
        override fun newArray(capacity: Int): Array<ThemedStringParams?> = arrayOfNulls(capacity)
    }
}
