/*
 * Pairs two optional Parcelable values, one per theme, and makes the pair itself Parcelable.
 * Equality and hashing use the values' own equals and hashCode. Each value goes through
 * writeParcelable, which records the value's class so that it can be rebuilt, and either value may
 * be null.
 */
package com.yandex.bank.core.common.utils.theme

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.design.theme.ThemedParams

class ThemedParcelableParams<T : Parcelable>(override val light: T?, override val dark: T?) :
    ThemedParams<T?> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThemedParcelableParams<*>) return false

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
        return "ThemedParcelableParams(light=$light, dark=$dark)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Light must be written before dark, because createFromParcel reads them back in that
        // order.
        dest.writeParcelable(light, flags)
        dest.writeParcelable(dark, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThemedParcelableParams<*>> = ParcelableParamsCreator()
    }

    class ParcelableParamsCreator : Parcelable.Creator<ThemedParcelableParams<*>> {
        override fun createFromParcel(source: Parcel): ThemedParcelableParams<*> {
            // Reading uses this class's class loader, so the stored value classes must be loadable
            // through it. The type argument is not kept, and the result comes back as
            // ThemedParcelableParams<*>.
            val light: Parcelable? = source.readParcelable(ThemedParcelableParams::class.java.classLoader)
            val dark: Parcelable? = source.readParcelable(ThemedParcelableParams::class.java.classLoader)
            return ThemedParcelableParams(light, dark)
        }

        override fun newArray(capacity: Int): Array<ThemedParcelableParams<*>?> = arrayOfNulls(capacity)
    }
}
